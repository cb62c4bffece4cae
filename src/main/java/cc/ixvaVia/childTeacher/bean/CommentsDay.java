/*
 * Carries one child's daily log for a class, with every value typed as String, including the
 * status fields and the timestamp. DayComment holds the same set of fields but types the statuses
 * as int and inputtime as long. Moving data between the two therefore needs explicit conversion,
 * such as Integer.parseInt for a status or Long.parseLong for inputtime.
 */
package cc.ixvaVia.childTeacher.bean;

/**
 * 成员：
 *         class_id    班级ID
 *	       babyid    宝宝ID
 *	       content   日志内容  
 *         dinner     午餐状态 
 *         water      喝水状态
 *         sleep      睡眠状态
 *         urinate    尿液状态
 *         shit       大便状态
 *         tw         体温状态
 *         mood       情绪状态
 *         d_ids      订阅运营商ID
 *         tea_info    老师的ID
 *         inputtime  当前时间戳
 *
 */
public class CommentsDay {
	/**
	 * Every field starts null. The class has no constructor with arguments, so callers set each
	 * field through its setter, and a field left unset prints as null in toString.
	 */
	private String class_id;
	private String babyid;
	private String content;
	/**
	 * The status fields are Strings here, so a value such as "1" must be parsed before it can be
	 * compared with DayComment's int field of the same name.
	 */
	private String dinner;
	private String water;
	private String sleep;
	private String urinate;
	private String shit;
	private String tw;
	private String mood;
	private String d_ids;
	private String tea_info;
	/**
	 * Kept as text, so the timestamp passes through unchanged; nothing here checks its format.
	 */
	private String inputtime;
	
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

	public String getDinner() {
		return dinner;
	}

	public void setDinner(String dinner) {
		this.dinner = dinner;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	public String getSleep() {
		return sleep;
	}

	public void setSleep(String sleep) {
		this.sleep = sleep;
	}

	public String getUrinate() {
		return urinate;
	}

	public void setUrinate(String urinate) {
		this.urinate = urinate;
	}

	public String getShit() {
		return shit;
	}

	public void setShit(String shit) {
		this.shit = shit;
	}

	public String getTw() {
		return tw;
	}

	public void setTw(String tw) {
		this.tw = tw;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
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

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	@Override
	public String toString() {
		return "CommentsDay [class_id=" + class_id + ", babyid=" + babyid
				+ ", content=" + content + ", dinner=" + dinner + ", water="
				+ water + ", sleep=" + sleep + ", urinate=" + urinate
				+ ", shit=" + shit + ", tw=" + tw + ", mood=" + mood
				+ ", d_ids=" + d_ids + ", tea_info=" + tea_info
				+ ", inputtime=" + inputtime + "]";
	}

}
