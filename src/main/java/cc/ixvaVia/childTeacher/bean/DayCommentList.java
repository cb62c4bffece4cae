package cc.ixvaVia.childTeacher.bean;

/**
 * 日评列表: one day comment of a baby. riping is the whole text, tea_info the teacher's part of
 * it; time is in seconds.
 */
public class DayCommentList {
	private String riping;
	private String tea_info;
	private long time;

	public String getRiping() {
		return riping;
	}
	public void setRiping(String riping) {
		this.riping = riping;
	}
	public String getTea_info() {
		return tea_info;
	}
	public void setTea_info(String tea_info) {
		this.tea_info = tea_info;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "DayCommentList [riping=" + riping + ", tea_info=" + tea_info
				+ ", time=" + time + "]";
	}
}
