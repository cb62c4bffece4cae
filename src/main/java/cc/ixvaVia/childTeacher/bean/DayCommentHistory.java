package cc.ixvaVia.childTeacher.bean;

import cc.ixvaVia.childTeacher.util.GroupedStringUtil;

/**
 * 日评历史: one baby of a class with the time (seconds) of its last day comment. Grouped by
 * name.
 */
public class DayCommentHistory implements GroupedStringUtil.Sortable {
	/** 宝宝id **/
	private String id;
	private String name;
	private String thumb;
	private long time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	@Override
	public String getStringToSort() {
		return name;
	}
	@Override
	public String toString() {
		return "DayCommentHistory [id=" + id + ", name=" + name + ", thumb="
				+ thumb + ", time=" + time + "]";
	}
}
