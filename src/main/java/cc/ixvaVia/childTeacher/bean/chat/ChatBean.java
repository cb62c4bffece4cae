/*
 * Top-level chat list result: a count, a response status, and lists of ClassGroup and SchoolGroup
 * entries, exposed through plain getters and setters.
 */
package cc.ixvaVia.childTeacher.bean.chat;

import java.util.List;

/**
 * 首页聊天列表
 */
public class ChatBean {
	private int counts;

	private int responseStatus;

	/**
	 * Unlike TeacherBean.classList, both lists start as null and stay null until a setter runs, so
	 * callers must check them before iterating.
	 */
	private List<ClassGroup> classGroup;

	private List<SchoolGroup> schoolGroup;
	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public int getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public List<ClassGroup> getClassGroup() {
		return classGroup;
	}

	public void setClassGroup(List<ClassGroup> classGroup) {
		this.classGroup = classGroup;
	}

	public List<SchoolGroup> getSchoolGroup() {
		return schoolGroup;
	}

	public void setSchoolGroup(List<SchoolGroup> schoolGroup) {
		this.schoolGroup = schoolGroup;
	}

	@Override
	public String toString() {
		// The nested lists print through the element types' own toString.
		return "ChatBean [counts=" + counts + ", responseStatus=" + responseStatus + ", classGroup=" + classGroup
				+ ", schoolGroup=" + schoolGroup + "]";
	}
	
}
