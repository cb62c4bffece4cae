package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 教师通讯录: one teacher in one group of the school address book. Natural order is by group
 * id, so the rows of one group sit together. Two entries are equal when they are the same
 * teacher (same id), whichever group they are listed in.
 */
public class TeacherContacts implements Serializable, Comparable<TeacherContacts> {
	private static final long serialVersionUID = 1L;
	/** 老师id **/
	private String id;
	/** 老师名 **/
	private String title;
	private String thumb;
	private String tel;
	private long group_id;
	private String group_name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public long getGroup_id() {
		return group_id;
	}
	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	@Override
	public int compareTo(TeacherContacts another) {
		return group_id < another.getGroup_id() ? -1 : (group_id == another.getGroup_id() ? 0 : 1);
	}
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof TeacherContacts))
			return false;
		TeacherContacts other = (TeacherContacts) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
	@Override
	public String toString() {
		return "TeacherContacts [id=" + id + ", title=" + title + ", thumb="
				+ thumb + ", tel=" + tel + ", group_id=" + group_id
				+ ", group_name=" + group_name + "]";
	}
}
