package cc.ixvaVia.childTeacher.bean.chat;

/**
 * A school-wide chat group, filled by Gson inside ChatBean; ChooseChatActivity lists it and opens
 * its chat. Fields are named after the JSON keys.
 */
public class SchoolGroup {
	/** The chat group's id. */
	private String groupid;
	private String name;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "SchoolGroup [groupid=" + groupid + ", name=" + name + "]";
	}
}
