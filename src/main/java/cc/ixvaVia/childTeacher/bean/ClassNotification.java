package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 班级通知. ids holds the titles of the classes it was sent to, each followed by a comma. inputtime
 * (when it was published) is in seconds.
 */
public class ClassNotification implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/** 发布者id **/
	private String uid;
	private String title;
	private String description;
	private String ids;
	private String inputtime;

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
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	@Override
	public String toString() {
		return "ClassNotification [id=" + id + ", uid=" + uid + ", title="
				+ title + ", description=" + description + ", ids=" + ids
				+ ", inputtime=" + inputtime + "]";
	}
}
