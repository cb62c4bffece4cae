/*
 * Adds a babyid to BabyNews and overrides toString to dump the inherited getters.
 */
package cc.ixvaVia.childTeacher.bean;

public class DynamicBean extends BabyNews {
	

	private String babyid;
	
	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	@Override
	public String toString() {
		// Some labels don't name the getter that is called: getMovie_length() shows
		// getVideo_length(), getMusic() shows getVoice(), getTeaid() shows getPublishe_id(), and
		// getFlowersum() shows getLikenum(). The output also appends super.toString(), getClass()
		// and hashCode().
		return "DynamicBean [getBabyid()=" + getBabyid()
				+ ", getComment_count()=" + getComment_count() + ", getComment()=" + getComment()
				+ ", isCommentIsOpened()=" + isCommentIsOpened()
				+ ", getReplyComment()=" + getReplyComment() + ", isClick()="
				+ isClick() + ", getMovie_length()=" + getVideo_length()
				+ ", getMove_img()=" + getVideo_img() + ", getMove()="
				+ getVideo() + ", getId()=" + getId()
				+ ", getDescription()=" + getContent() + ", getInputtime()="
				+ getInputtime() + ", getTeaid()=" + getPublishe_id() + ", getImg()="
				+ getImg() + ", getMusic()=" + getVoice() + ", getTeaname()="
				+ getTeaname() + ", getTeathumb()=" + getTeathumb()
				+ ", getCount()=" + getCount() + ", getTimecount()="
				+ getVoice_length() + ", getFlowerpids()=" + getLikeids()
				+ ", getFlowersum()=" + getLikenum() + ", toString()="
				+ super.toString() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + "]";
	}

}
