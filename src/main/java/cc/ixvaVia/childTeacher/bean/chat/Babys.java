package cc.ixvaVia.childTeacher.bean.chat;

/**
 * A baby in a class's chat directory, filled by Gson inside ClassGroup: name, id and groupid
 * (the chat group of its parents) are the JSON keys. sortLetters is set on the client: the
 * first pinyin letter of the name, or "#".
 */
public class Babys {
	private String name;
	private String id;
	private String groupid;
	private String sortLetters;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	@Override
	public String toString() {
		return "Babys [name=" + name + ", id=" + id + ", groupid=" + groupid
				+ ", sortLetters=" + sortLetters + "]";
	}
}
