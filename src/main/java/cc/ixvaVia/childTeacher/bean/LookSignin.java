package cc.ixvaVia.childTeacher.bean;

/**
 * A baby not yet signed in (or out), with its class. Natural order is by class id, so the babies
 * of one class sit together.
 */
public class LookSignin implements Comparable<LookSignin> {
	/** 班级id **/
	private long cid;
	/** 班级名 **/
	private String cname;
	private String thumb;
	/** 宝宝名 **/
	private String title;

	public long getCid() {
		return cid;
	}
	public void setCid(long cid) {
		this.cid = cid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public int compareTo(LookSignin another) {
		return cid < another.getCid() ? -1 : (cid == another.getCid() ? 0 : 1);
	}
	@Override
	public String toString() {
		return "LookSignin [cid=" + cid + ", cname=" + cname + ", thumb="
				+ thumb + ", title=" + title + "]";
	}
}
