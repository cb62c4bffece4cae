/*
 * Holds one chat message as plain fields: the baby it concerns, its row id, text or voice with its
 * length, the sender's relation, side, name and avatar, the time, and a send state. No method
 * checks or converts a value; getters return what setters stored.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * One chat message between a parent and the teacher, as kept in table im_msg; the field names
 * are its columns. appType is "parent" or "teacher"; voice_time is the voice length in seconds;
 * msgStatus is 0 sent, 1 sending, 2 failed; msgStatusFlag marks one send.
 */
public class IM implements Serializable {
	/**
	 * An explicit value keeps serialized messages readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/** 宝宝id **/
	private String bid;
	/**
	 * An int, unlike the text bid, and 0 until set.
	 */
	private int id;
	private String text;
	private String voice;
	/**
	 * Reads 0 until set, the same as a message with no voice length.
	 */
	private int voice_time;
	private int impact;
	private String appType;
	private String inputtime;
	private String name;
	private String thumb;
	/**
	 * Defaults to 0, which the status codes read as sent, so an IM built without setMsgStatus
	 * shows as sent rather than sending.
	 */
	private int msgStatus;
	/**
	 * Text and null until set; compare it with equals, since two flags with the same text may be
	 * different objects.
	 */
	private String msgStatusFlag;

	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public int getVoice_time() {
		return voice_time;
	}
	public void setVoice_time(int voice_time) {
		this.voice_time = voice_time;
	}
	public int getImpact() {
		return impact;
	}
	public void setImpact(int impact) {
		this.impact = impact;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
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
	public int getMsgStatus() {
		return msgStatus;
	}
	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}
	public String getMsgStatusFlag() {
		return msgStatusFlag;
	}
	public void setMsgStatusFlag(String msgStatusFlag) {
		this.msgStatusFlag = msgStatusFlag;
	}
	@Override
	public String toString() {
		return "IM [bid=" + bid + ", id=" + id + ", text=" + text + ", voice="
				+ voice + ", voice_time=" + voice_time + ", impact=" + impact
				+ ", appType=" + appType + ", inputtime=" + inputtime
				+ ", name=" + name + ", thumb=" + thumb + ", msgStatus="
				+ msgStatus + ", msgStatusFlag=" + msgStatusFlag + "]";
	}
}
