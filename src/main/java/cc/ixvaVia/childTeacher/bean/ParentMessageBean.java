package cc.ixvaVia.childTeacher.bean;

/**
 * A parent's message in the message history, filled by Gson: the field names are the JSON keys.
 * title is the sender's name, impact the sender's relation (number as text), workshop "1" once
 * replied and "-1" when the reply failed.
 */
public class ParentMessageBean {
	private String id;
	private String thumb;
	private String title;
	private String impact;
	private String text;
	private String inputtime;
	private String workshop;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getImpact() {
		return impact;
	}
	public void setImpact(String impact) {
		this.impact = impact;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	public String getWorkshop() {
		return workshop;
	}
	public void setWorkshop(String workshop) {
		this.workshop = workshop;
	}
	@Override
	public String toString() {
		return "ParentMessageBean [id=" + id + ", thumb=" + thumb + ", title="
				+ title + ", impact=" + impact + ", text=" + text
				+ ", inputtime=" + inputtime + ", workshop=" + workshop + "]";
	}
}
