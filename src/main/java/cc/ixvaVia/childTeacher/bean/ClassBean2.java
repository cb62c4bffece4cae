/*
 * Plain holder with public fields for a class entry; MODE_EDIT (1) and MODE_MODIFY (2) are the
 * named values for mode.
 */
package cc.ixvaVia.childTeacher.bean;

public class ClassBean2 {
	public int mode;
	public static final int MODE_MODIFY = 2;
	public static final int MODE_EDIT = 1;
	public String id;
	public String title;
	public String content;
	public int day;
	public long classID;
	
	public String bTime;

	public ClassBean2() {

	}

	/**
	 * Only the five given fields are set; classID stays 0 and bTime stays null.
	 */
	public ClassBean2(String id, String title, String content, int mode, int day) {
		super();
		this.title = title;
		this.content = content;
		this.id = id;
		this.mode = mode;
		this.day = day;
	}

	@Override
	public String toString() {
		return "ClassBean2 [id=" + id + ",bTime="+bTime+", title=" + title + ", content="
				+ content + ", mode=" + mode + ", day=" + day+", classID="+classID+"]";
	}

}
