/*
 * Models one entry of the baby news feed as text and number fields, a list of Comment objects, and
 * replyComment, commentIsOpened and click, which have setters like every other field. The only
 * logic is ordering: compareTo reads both items' inputtime through the private time helper and
 * returns the reverse of numeric order, so a sort puts larger times first. Getters hand back the
 * stored references, the comment list included, so a caller that changes that list changes this
 * item.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 宝宝动态. Field names are the JSON keys of one news item. Natural order is newest first by
 * inputtime (seconds); an empty or non-numeric inputtime counts as the oldest.
 */
public class BabyNews implements Serializable, Comparable<BabyNews> {
	/**
	 * An explicit value keeps serialized items readable after compatible field changes; a changed
	 * value makes old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String teaname;
	private String teathumb;
	/**
	 * Kept as text and never parsed on set; only compareTo reads it as a number, so any string, or
	 * null, is accepted here.
	 */
	private String inputtime;
	private String img;
	private String video;
	private String video_img;
	private String video_length;
	private String voice;
	private String voice_length;
	private String publishe_id;
	private String likeids;
	/**
	 * likenum, count and comment_count are primitives and read 0 until set; comment_count is
	 * stored on its own and is not derived from the comment list.
	 */
	private int likenum;
	private int count;
	private int comment_count;
	/**
	 * Nothing here creates the list, so it is null until set and getComment may return null.
	 */
	private List<Comment> comment;
	/** 正在回复的评论 **/
	private Comment replyComment;
	/** 评论是否展开 **/
	private boolean commentIsOpened;
	private boolean click;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTeaname() {
		return teaname;
	}
	public void setTeaname(String teaname) {
		this.teaname = teaname;
	}
	public String getTeathumb() {
		return teathumb;
	}
	public void setTeathumb(String teathumb) {
		this.teathumb = teathumb;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public String getVideo_img() {
		return video_img;
	}
	public void setVideo_img(String video_img) {
		this.video_img = video_img;
	}
	public String getVideo_length() {
		return video_length;
	}
	public void setVideo_length(String video_length) {
		this.video_length = video_length;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	public String getVoice_length() {
		return voice_length;
	}
	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}
	public String getPublishe_id() {
		return publishe_id;
	}
	public void setPublishe_id(String publishe_id) {
		this.publishe_id = publishe_id;
	}
	public String getLikeids() {
		return likeids;
	}
	public void setLikeids(String likeids) {
		this.likeids = likeids;
	}
	public int getLikenum() {
		return likenum;
	}
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public List<Comment> getComment() {
		return comment;
	}
	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
	public Comment getReplyComment() {
		return replyComment;
	}
	public void setReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
	}
	public boolean isCommentIsOpened() {
		return commentIsOpened;
	}
	public void setCommentIsOpened(boolean commentIsOpened) {
		this.commentIsOpened = commentIsOpened;
	}
	public boolean isClick() {
		return click;
	}
	public void setClick(boolean click) {
		this.click = click;
	}

	/**
	 * Parses the trimmed text, so " 1700 " gives 1700; null (trim throws) and digits beyond the
	 * long range also land in the catch and give 0.
	 */
	private static long time(String inputtime) {
		try {
			return Long.parseLong(inputtime.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Uses comparisons instead of subtraction, so no long-to-int narrowing can flip the sign.
	 * Example: this at "1700", other at "1600" gives -1, so this sorts first; equal times, or two
	 * unparsable ones, give 0 and a stable sort keeps their input order.
	 */
	@Override
	public int compareTo(BabyNews another) {
		long mine = time(inputtime);
		long other = time(another.getInputtime());
		return mine > other ? -1 : (mine == other ? 0 : 1);
	}

	@Override
	public String toString() {
		return "BabyNews [id=" + id + ", content=" + content + ", teaname="
				+ teaname + ", teathumb=" + teathumb + ", inputtime="
				+ inputtime + ", img=" + img + ", video=" + video
				+ ", video_img=" + video_img + ", video_length="
				+ video_length + ", voice=" + voice + ", voice_length="
				+ voice_length + ", publishe_id=" + publishe_id
				+ ", likeids=" + likeids + ", likenum=" + likenum
				+ ", count=" + count + ", comment_count=" + comment_count
				+ ", comment=" + comment + ", replyComment=" + replyComment
				+ ", commentIsOpened=" + commentIsOpened + ", click="
				+ click + "]";
	}
}
