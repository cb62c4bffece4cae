/*
 * Extends DayComment with extra fields: a numeric _id, baby ids and names packed into strings, a
 * day value, an update time and a sent flag. One constructor takes every value explicitly. The
 * other wraps a DayComment and derives the extra fields from it.
 */
package cc.ixvaVia.childTeacher.bean;

import cc.ixvaVia.childTeacher.util.DateTimeUtil;

import java.io.Serializable;

public class DayCommentLocal extends DayComment implements Serializable {

	/**
	 * Starts at -1 and keeps that value unless the full constructor or set_id supplies another;
	 * the DayComment-wrapping constructor leaves it at -1.
	 */
	private long _id = -1;
	/**
	 * A comma-wrapped list of ids. The wrapping constructor turns babyid "12" into ",12,", so each
	 * id has a comma on both sides.
	 */
	private String babyids;
	private long formatTime;
	private long updatetime;
	private boolean send;
	private String babynames;

	public DayCommentLocal() {
		super();
	}

	/**
	 * Sets everything except babyid, content, urinate, d_ids and send, which keep their defaults
	 * of null, null, 0, null and false.
	 */
	public DayCommentLocal(long _id, String babyids, String class_id,
			String babynames, String tea_info, int dinner,
			int water, int sleep, int shit, int tw, int mood, long inputtime,
			long formatTime, long updatetime) {
		super();
		this._id = _id;
		this.babyids = babyids;
		this.class_id = class_id;
		this.babynames = babynames;
		this.tea_info = tea_info;
		this.dinner = dinner;
		this.water = water;
		this.sleep = sleep;
		this.shit = shit;
		this.tw = tw;
		this.mood = mood;
		this.inputtime = inputtime;
		this.formatTime = formatTime;
		this.updatetime = updatetime;
	}

	/**
	 * Copies fields from dayComment, but not urinate, babyid or d_ids, which stay 0, null and
	 * null.
	 */
	public DayCommentLocal(DayComment dayComment, boolean send) {
		super();
		this.babyids = "," + dayComment.getBabyid() + ",";
		this.babynames = null;
		this.tea_info = dayComment.getTea_info();
		this.dinner = dayComment.getDinner();
		this.water = dayComment.getWater();
		this.sleep = dayComment.getSleep();
		this.shit = dayComment.getShit();
		this.tw = dayComment.getTw();
		this.mood = dayComment.getMood();
		this.send = send;
		this.inputtime = dayComment.getInputtime();
		this.formatTime = DateTimeUtil.getDayTime(dayComment.getInputtime());
		// A sent record takes inputtime as its update time. An unsent one is stamped with the
		// current clock in milliseconds, so two unsent wraps of the same comment can get different
		// updatetime values.
		if (send) {
			this.updatetime = dayComment.getInputtime();
		} else {
			this.updatetime = System.currentTimeMillis();
		}
		this.content = dayComment.getContent();
		this.class_id = dayComment.getClass_id();
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public long getFormatTime() {
		return formatTime;
	}

	public void setFormatTime(long formatTime) {
		this.formatTime = formatTime;
	}

	public String getBabynames() {
		return babynames;
	}

	public void setBabynames(String babynames) {
		this.babynames = babynames;
	}

	public String getBabyids() {
		return babyids;
	}

	public void setBabyids(String babyids) {
		this.babyids = babyids;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	@Override
	public String toString() {
		return "DayCommentLocal [babynames=" + babynames + ", babyids="
				+ babyids + ", formatTime=" + formatTime + ", updatetime="
				+ updatetime + ", send=" + send + ", _id=" + _id
				+ ", class_id=" + class_id + ", babyid=" + babyid
				+ ", content=" + content + ", dinner=" + dinner + ", water="
				+ water + ", sleep=" + sleep + ", urinate=" + urinate
				+ ", shit=" + shit + ", tw=" + tw + ", mood=" + mood
				+ ", d_ids=" + d_ids + ", tea_info=" + tea_info
				+ ", inputtime=" + inputtime + "]";
	}



}
