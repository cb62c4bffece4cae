/*
 * Holds one comment on a news item as plain fields: who wrote it (comment_id, comment_name,
 * status, from_impact), its text, and whom it answers (to_name, to_type, to_impact). BabyNews
 * keeps a list of these and one as the comment being answered.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * 动态评论. status and to_type are "parent" or "teacher"; the *_impact values are the
 * commenter's relation to the baby.
 */
public class Comment implements Serializable {
	/**
	 * An explicit value keeps serialized comments, including those inside a serialized BabyNews,
	 * readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/** 评论者id **/
	private String comment_id;
	private String comment_name;
	private String content;
	private String status;
	/**
	 * from_impact and to_impact are ints and read 0 until set, while status and to_type are text.
	 */
	private int from_impact;
	private String to_name;
	private String to_type;
	private int to_impact;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getComment_id() {
		return comment_id;
	}
	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
	public String getComment_name() {
		return comment_name;
	}
	public void setComment_name(String comment_name) {
		this.comment_name = comment_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getFrom_impact() {
		return from_impact;
	}
	public void setFrom_impact(int from_impact) {
		this.from_impact = from_impact;
	}
	public String getTo_name() {
		return to_name;
	}
	public void setTo_name(String to_name) {
		this.to_name = to_name;
	}
	public String getTo_type() {
		return to_type;
	}
	public void setTo_type(String to_type) {
		this.to_type = to_type;
	}
	public int getTo_impact() {
		return to_impact;
	}
	public void setTo_impact(int to_impact) {
		this.to_impact = to_impact;
	}
	/**
	 * Prints every field; BabyNews.toString includes this output for each listed comment and for
	 * the reply target.
	 */
	@Override
	public String toString() {
		return "Comment [id=" + id + ", comment_id=" + comment_id
				+ ", comment_name=" + comment_name + ", content=" + content
				+ ", status=" + status + ", from_impact=" + from_impact
				+ ", to_name=" + to_name + ", to_type=" + to_type
				+ ", to_impact=" + to_impact + "]";
	}
}
