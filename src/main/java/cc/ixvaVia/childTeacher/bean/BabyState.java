/*
 * Holds six daily status values for one child in a map keyed by the STATE_ constants, along with
 * the child id, a teacher info string and a sent flag.
 */
package cc.ixvaVia.childTeacher.bean;

import java.util.HashMap;

public class BabyState{
	
	public static final int STATE_DIETETIC = 0;
	public static final int STATE_DRINK = 1;
	public static final int STATE_SLEEP = 2;
	public static final int STATE_SHIT = 3;
	public static final int STATE_TEMP = 4;
	public static final int STATE_MOOD = 5;
	
	/**
	 * Both constructors fill all six keys, so getState on any STATE_ constant finds a value. A key
	 * that was never put returns null, and unboxing it throws NullPointerException.
	 */
	private HashMap<Integer, Integer>  babyState = new HashMap<Integer, Integer>();
	private int send = 0; // 0 : 未发送   1: 已经发送
	
	private String babyID ;
	private String tea_info ; 
	
	public BabyState()
	{
		// By default dietetic, drink and shit start at 1, and sleep, temp and mood start at 0.
		babyState.put(STATE_DIETETIC, 1);
		babyState.put(STATE_DRINK, 1);
		babyState.put(STATE_SLEEP, 0);
		babyState.put(STATE_SHIT, 1);
		babyState.put(STATE_TEMP, 0);
		babyState.put(STATE_MOOD, 0);
	}
	
	public BabyState(int dietetic,int drink,int seleep,int shit,int temp,int mood)
	{
		babyState.put(STATE_DIETETIC, dietetic);
		babyState.put(STATE_DRINK, drink);
		babyState.put(STATE_SLEEP, seleep);
		babyState.put(STATE_SHIT, shit);
		babyState.put(STATE_TEMP, temp);
		babyState.put(STATE_MOOD, mood);
	}
	

	
	public String getBabyID() {
		return babyID;
	}

	public void setBabyID(String babyID) {
		this.babyID = babyID;
	}

	public String getTea_info() {
		return tea_info;
	}

	public void setTea_info(String tea_info) {
		this.tea_info = tea_info;
	}

	/**
	 * Only 1 counts as sent; any other value, such as 2, reads as not sent.
	 */
	public boolean isSend()
	{
		return send==1;
	}
	
	public int getSend()
	{
		return this.send;
	}
	
	public void setSend(int send)
	{
		this.send=send;
	}
	
	public int getState(int key)
	{
		return this.babyState.get(key);
	}
	/**
	 * @param key one of the STATE_ constants
	 * @param value 
	 */
	public void setState(int key,int value)
	{
		this.babyState.put(key, value);	
	}

	@Override
	public String toString() {
		return "BabyState [babyState=" + babyState + ", send=" + send
				+ ", babyID=" + babyID + ", tea_info=" + tea_info + "]";
	}

}
