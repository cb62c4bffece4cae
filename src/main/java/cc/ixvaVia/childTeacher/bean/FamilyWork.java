/*
 * Holds one homework notice: who published it, its text, a comma-separated image list in thumb,
 * the split list in images, class titles in ids and the count of handed-in homework. Nothing here
 * links thumb to images; whoever splits thumb must call setImages, and until then getImages
 * returns null.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家庭作业. thumb holds the image URLs separated by commas; images is filled from it on the
 * client and is not part of the JSON. inputtime is in seconds.
 */
public class FamilyWork implements Serializable {
	/**
	 * An explicit value keeps serialized notices readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/** 发布老师的id **/
	private String userid;
	/** 发布者的用户id **/
	private String uid;
	private String title;
	private String description;
	private String content;
	/**
	 * Split on commas to get the URLs, e.g. "a.jpg,b.jpg" gives two entries; an empty string
	 * splits to one empty entry, not zero.
	 */
	private String thumb;
	/**
	 * ArrayList is Serializable, so a FamilyWork holding the list serializes whole; getImages
	 * returns this same list, so a caller's changes show here.
	 */
	private ArrayList<String> images;
	private String inputtime;
	/** 发布老师的名字 **/
	private String username;
	private String teathumb;
	/**
	 * Held as received; nothing here splits it into class titles.
	 */
	private String ids;
	/** 已交作业数 **/
	private int homeworkNum;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTeathumb() {
		return teathumb;
	}
	public void setTeathumb(String teathumb) {
		this.teathumb = teathumb;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public int getHomeworkNum() {
		return homeworkNum;
	}
	public void setHomeworkNum(int homeworkNum) {
		this.homeworkNum = homeworkNum;
	}
	@Override
	public String toString() {
		return "FamilyWork [id=" + id + ", userid=" + userid + ", uid=" + uid
				+ ", title=" + title + ", description=" + description
				+ ", content=" + content + ", thumb=" + thumb + ", images="
				+ images + ", inputtime=" + inputtime + ", username="
				+ username + ", teathumb=" + teathumb + ", ids=" + ids
				+ ", homeworkNum=" + homeworkNum + "]";
	}
}
