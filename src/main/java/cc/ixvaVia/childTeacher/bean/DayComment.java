/*
 * Carries one child's daily log for a class, with the seven status values as ints and inputtime as
 * a long. The class is Serializable, and its fields are protected so that DayCommentLocal can fill
 * them directly. One of DayCommentLocal's constructors builds its record from an instance of this
 * class.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 成员： class_id 班级ID babyid 宝宝ID content 日志内容 dinner 午餐状态 water 喝水状态 sleep
 * 睡眠状态 urinate 尿液状态 shit 大便状态 tw 体温状态 mood 情绪状态 d_ids 订阅运营商ID
 * tea_info 老师的ID inputtime 当前时间戳
 *
 */
public class DayComment implements Serializable {

	/**
	 * The fields are protected rather than private because DayCommentLocal's constructors assign
	 * them without going through setters.
	 */
	protected String class_id;
	protected String babyid;
	protected String content;
	protected int dinner;
	protected int water;
	protected int sleep;
	protected int urinate;
	protected int shit;
	protected int tw;
	protected int mood;
	protected String d_ids;
	protected String tea_info;
	/**
	 * DayCommentLocal copies this value as its own inputtime, derives formatTime from it, and also
	 * uses it as updatetime when the record is sent.
	 */
	protected long inputtime;

	public DayComment() {
	}

	/**
	 * Sets six statuses only. urinate stays 0, every String field stays null and inputtime stays
	 * 0, so callers set the rest through setters.
	 */
	public DayComment( int dinner,
			int water, int sleep, int shit, int tw, int mood) {

		this.dinner = dinner;
		this.water = water;
		this.sleep = sleep;
		this.shit = shit;
		this.tw = tw;
		this.mood = mood;

	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDinner() {
		return dinner;
	}

	public void setDinner(int dinner) {
		this.dinner = dinner;
	}

	public int getWater() {
		return water;
	}

	public void setWater(int water) {
		this.water = water;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getUrinate() {
		return urinate;
	}

	public void setUrinate(int urinate) {
		this.urinate = urinate;
	}

	public int getShit() {
		return shit;
	}

	public void setShit(int shit) {
		this.shit = shit;
	}

	public int getTw() {
		return tw;
	}

	public void setTw(int tw) {
		this.tw = tw;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public String getD_ids() {
		return d_ids;
	}

	public void setD_ids(String d_ids) {
		this.d_ids = d_ids;
	}

	public String getTea_info() {
		return tea_info;
	}

	public void setTea_info(String tea_info) {
		this.tea_info = tea_info;
	}

	public long getInputtime() {
		return inputtime;
	}

	public void setInputtime(long inputtime) {
		this.inputtime = inputtime;
	}

	@Override
	public String toString() {
		// The output starts with the label CommentsDay, the same label CommentsDay itself prints,
		// so log lines alone don't tell the two classes apart.
		return "CommentsDay [class_id=" + class_id + ", babyid=" + babyid
				+ ", content=" + content + ", dinner=" + dinner + ", water="
				+ water + ", sleep=" + sleep + ", urinate=" + urinate
				+ ", shit=" + shit + ", tw=" + tw + ", mood=" + mood
				+ ", d_ids=" + d_ids + ", tea_info=" + tea_info
				+ ", inputtime=" + inputtime + "]";
	}

}
