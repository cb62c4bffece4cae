/*
 * Mutable holder for a teacher's account data: a token, user id, company name and logo, name,
 * avatar URL, the is_boos flag, a message count and video credentials, plus a list of ClassBean
 * entries. Every member is a plain getter or setter with no validation.
 */
package cc.ixvaVia.childTeacher.bean;

import java.util.ArrayList;
import java.util.List;

public class TeacherBean {
	private String token;
	private String logo;
	private String userid;
	private String companyname;
	/**
	 * Starts as an empty ArrayList, so getClassList returns a non-null list until setClassList is
	 * given null. The getter hands out the live list, not a copy.
	 */
	private List<ClassBean> classList = new ArrayList<ClassBean>();
	private String teacherName;
	private String teacherHeadURL;
	/**
	 * Both is_boos and msgCount are kept as Strings, so any numeric or boolean meaning must be
	 * parsed by the caller.
	 */
	private String is_boos;
	private String msgCount;
	
	private String video_user;
	private String video_pass;
	
	public String getIs_boos() {
		return is_boos;
	}

	public void setIs_boos(String is_boos) {
		this.is_boos = is_boos;
	}

	public String getVideo_user() {
		return video_user;
	}

	public void setVideo_user(String video_user) {
		this.video_user = video_user;
	}

	public String getVideo_pass() {
		return video_pass;
	}

	public void setVideo_pass(String video_pass) {
		this.video_pass = video_pass;
	}


	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTeacherHeadURL() {
		return teacherHeadURL;
	}

	public void setTeacherHeadURL(String teacherHeadURL) {
		this.teacherHeadURL = teacherHeadURL;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(String msgCount) {
		this.msgCount = msgCount;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public List<ClassBean> getClassList() {
		return classList;
	}

	public void setClassList(List<ClassBean> classList) {
		this.classList = classList;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
