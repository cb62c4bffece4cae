/*
 * Holds one school-wide notice with its text, image, publisher, creation time and comment count as
 * plain fields.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 园内通知. createtime is in seconds (10 digits); url is the image, name the publisher.
 */
public class NurserySelfNotification implements Serializable {
	/**
	 * An explicit value keeps serialized notices readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Text in seconds; for a java.util.Date multiply the parsed value by 1000, e.g. "1700000000"
	 * gives 1700000000000 ms.
	 */
	private String createtime;
	private String url;
	private String content;
	private String title;
	private String name;
	/** 评论数 **/
	private int count_comment;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount_comment() {
		return count_comment;
	}
	public void setCount_comment(int count_comment) {
		this.count_comment = count_comment;
	}
	/**
	 * Prints every field, with createtime as the raw text rather than a date.
	 */
	@Override
	public String toString() {
		return "NurserySelfNotification [id=" + id + ", createtime="
				+ createtime + ", url=" + url + ", content=" + content
				+ ", title=" + title + ", name=" + name + ", count_comment="
				+ count_comment + "]";
	}
}
