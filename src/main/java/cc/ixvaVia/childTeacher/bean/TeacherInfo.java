package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * The part of a teacher's own page that the teacher edits: email, school graduated from and a
 * short introduction.
 */
public class TeacherInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String email;
	/** 毕业院校 **/
	private String graduation;
	/** 个人简介 **/
	private String content;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGraduation() {
		return graduation;
	}
	public void setGraduation(String graduation) {
		this.graduation = graduation;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public String toString() {
		return "TeacherInfo [email=" + email + ", graduation=" + graduation
				+ ", content=" + content + "]";
	}
}
