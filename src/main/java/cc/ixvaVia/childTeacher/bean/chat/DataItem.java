/*
 * Same four fields and accessors as ChatBean: a count, a response status, and ClassGroup and
 * SchoolGroup lists.
 */
package cc.ixvaVia.childTeacher.bean.chat;

import java.util.List;

public class DataItem {
	private int counts;

	private int responseStatus;

	/**
	 * Both lists stay null until their setters are called, so callers must check them before
	 * reading sizes or iterating.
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
		return "ChatBean [counts=" + counts + ", responseStatus=" + responseStatus + ", classGroup=" + classGroup
				+ ", schoolGroup=" + schoolGroup + "]";
	}

}
