/*
 * Update description read from the server: a numeric version code, a download path and release
 * notes, each with a plain getter and setter.
 */
package cc.ixvaVia.childTeacher.bean;

public class Version {
	/**
	 * 版本code
	 */
	private long versions_teacher;

	/**
	 * 版本下载路径
	 */
	private String path_teacher;
	
	/**
	 * 版本说明
	 */
	private String versions_log_teacher;

	public String getVersions_log_teacher() {
		return versions_log_teacher;
	}
	public void setVersions_log_teacher(String versions_log_teacher) {
		this.versions_log_teacher = versions_log_teacher;
	}
	public long getVersions_teacher() {
		return versions_teacher;
	}

	public void setVersions_teacher(long versions_teacher) {
		this.versions_teacher = versions_teacher;
	}

	public String getPath_teacher() {
		return path_teacher;
	}

	public void setPath_teacher(String path_teacher) {
		this.path_teacher = path_teacher;
	}
}
