/*
 * Holds one saved message as four mutable fields: image paths, text, a sound file path and a sound
 * length. Plain getters and setters read and write them, and toString prints all four for logging.
 */
package cc.ixvaVia.childTeacher.bean;

/**
 * 已经保存过的，msgCenter消息简单对象
 */
public class SavedMsgBean {
	String imgPaths;
	String txt;
	String soundPath;
	/**
	 * Held as a long. The code does not fix its unit.
	 */
	long soundLong;
	public String getImgPaths() {
		return imgPaths;
	}
	public void setImgPaths(String imgPaths) {
		this.imgPaths = imgPaths;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public String getSoundPath() {
		return soundPath;
	}
	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}
	public long getSoundLong() {
		return soundLong;
	}
	public void setSoundLong(long soundLong) {
		this.soundLong = soundLong;
	}
	@Override
	public String toString() {
		return "SavedMsgBean [imgPaths=" + imgPaths + ", txt=" + txt + ", soundPath=" + soundPath + ", soundLong="
				+ soundLong + "]";
	}
	
}
