package cc.ixvaVia.childTeacher.bean.chat;

import java.util.List;

/**
 * The chat groups of one class, filled by Gson inside ChatBean: classid and babyArr are the JSON
 * keys.
 */
public class ClassGroup {
	private String classid;
	private List<Babys> babyArr;

	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public List<Babys> getBabyArr() {
		return babyArr;
	}
	public void setBabyArr(List<Babys> babyArr) {
		this.babyArr = babyArr;
	}
	@Override
	public String toString() {
		return "ClassGroup [classid=" + classid + ", babyArr=" + babyArr + "]";
	}
}
