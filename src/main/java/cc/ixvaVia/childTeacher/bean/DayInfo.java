/*
 * Holds six int counters, for children, parents, sign-ins, sign-outs and reservations by children
 * and by parents, each 0 until set.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

public class DayInfo implements Serializable{
	

	
	/**
	 * The other five counters are declared further down, after the accessors.
	 */
	private int babycount;     //总宝宝数目
	
	public int getBabycount() {
		return babycount;
	}
	public void setBabycount(int babycount) {
		this.babycount = babycount;
	}
	public int getParentcount() {
		return parentcount;
	}
	public void setParentcount(int parentcount) {
		this.parentcount = parentcount;
	}
	public int getSgin_in() {
		return sgin_in;
	}
	public void setSgin_in(int sgin_in) {
		this.sgin_in = sgin_in;
	}
	public int getSgin_out() {
		return sgin_out;
	}
	public void setSgin_out(int sgin_out) {
		this.sgin_out = sgin_out;
	}
	public int getDerdgeBaby() {
		return derdgeBaby;
	}
	public void setDerdgeBaby(int derdgeBaby) {
		this.derdgeBaby = derdgeBaby;
	}
	public int getDerdgeParent() {
		return derdgeParent;
	}
	public void setDerdgeParent(int derdgeParent) {
		this.derdgeParent = derdgeParent;
	}
	private int parentcount;   //总家长数目
	private int sgin_in;     //当天签到总数
	private int sgin_out;   //当天签退总数
	private int derdgeBaby;  //宝宝预约数
	private int derdgeParent;  //家长预约数
	
	
	
	/**
	 * Prints every counter, so an unset counter shows as 0 rather than being left out.
	 */
	@Override
	public String toString() {
		return "DayInfo [babycount=" + babycount + ", parentcount="
				+ parentcount + ", sgin_in=" + sgin_in + ", sgin_out="
				+ sgin_out + ", derdgeBaby=" + derdgeBaby + ", derdgeParent="
				+ derdgeParent + "]";
	}
	
	

}
