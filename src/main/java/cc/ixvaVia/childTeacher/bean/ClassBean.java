package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 班级: one class of the teacher, read from the login response (keys id, title).
 */
public class ClassBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;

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
	@Override
	public String toString() {
		return "ClassBean [id=" + id + ", title=" + title + "]";
	}
}
