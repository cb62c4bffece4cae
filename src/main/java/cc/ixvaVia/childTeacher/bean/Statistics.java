package cc.ixvaVia.childTeacher.bean;

import cc.ixvaVia.childTeacher.util.GroupedStringUtil;

import java.io.Serializable;

/**
 * 考勤统计: days a baby attended in the month. Natural order is most days first; grouping by
 * GroupedStringUtil.Sortable uses the name.
 */
public class Statistics implements Serializable, Comparable<Statistics>, GroupedStringUtil.Sortable {
	private static final long serialVersionUID = 1L;
	/** 宝宝名 **/
	private String title;
	private String thumb;
	/** 出席天数 **/
	private int day_num;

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
	public int getDay_num() {
		return day_num;
	}
	public void setDay_num(int day_num) {
		this.day_num = day_num;
	}
	@Override
	public int compareTo(Statistics another) {
		return day_num > another.getDay_num() ? -1 : (day_num == another.getDay_num() ? 0 : 1);
	}
	@Override
	public String getStringToSort() {
		return title;
	}
	@Override
	public String toString() {
		return "Statistics [title=" + title + ", thumb=" + thumb
				+ ", day_num=" + day_num + "]";
	}
}
