/*
 * Holds one activity sign-up notice as text fields with getters, setters and toString; no field is
 * parsed or checked, so times, type and class titles pass through exactly as received.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 活动报名. stime and mtime are "yyyy-MM-dd hh:mm:ss"; type "3" means a head count is asked;
 * ids holds the titles of the classes it was sent to, each followed by a comma.
 */
public class EventRegistration implements Serializable {
	/**
	 * An explicit value keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/** 发布者id **/
	private String uid;
	private String title;
	private String description;
	/** 联系电话 **/
	private String tel;
	/** 联系人 **/
	private String linkman;
	/**
	 * Text, not a number, so a test for the head-count case compares strings, e.g.
	 * "3".equals(type), which also copes with a null type.
	 */
	private String type;
	/** 开始时间 **/
	private String stime;
	/** 结束时间 **/
	private String mtime;
	/**
	 * Each title ends with a comma, so String.split(",") yields the titles directly: "A,B," gives
	 * [A, B] because split drops trailing empty strings.
	 */
	private String ids;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getMtime() {
		return mtime;
	}
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	@Override
	public String toString() {
		return "EventRegistration [id=" + id + ", uid=" + uid + ", title="
				+ title + ", description=" + description + ", tel=" + tel
				+ ", linkman=" + linkman + ", type=" + type + ", stime="
				+ stime + ", mtime=" + mtime + ", ids=" + ids + "]";
	}
}
