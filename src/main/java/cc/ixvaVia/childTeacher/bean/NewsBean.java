/*
 * Holds one news item's id, publisher id, title and description as plain text fields with getters,
 * setters and toString; nothing is parsed or checked.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 新闻. Not related to ClassNotification or NurserySelfNotification: ViewNotifyActivity tells the
 * three apart by their class.
 */
public class NewsBean implements Serializable {
	/**
	 * An explicit value keeps serialized news items readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/** 发布者id **/
	private String uid;
	private String title;
	private String description;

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
	@Override
	public String toString() {
		return "NewsBean [id=" + id + ", uid=" + uid + ", title=" + title
				+ ", description=" + description + "]";
	}
}
