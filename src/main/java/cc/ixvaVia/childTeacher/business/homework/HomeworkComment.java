/*
 * A serializable comment on a homework item. HomeworkAdapter shows its text and builds the sender
 * label from type, from_id and from_name.
 */
package cc.ixvaVia.childTeacher.business.homework;

import java.io.Serializable;

public class HomeworkComment implements Serializable{


	private static final long serialVersionUID = -5292676999417431301L;

	public String id;
	public String info;
	public String type;
	
	public String from_id;
	public int from_impact;
	public String from_name;
	
	@Override
	public String toString() {
		return "HomeworkComment [id=" + id + ", info=" + info + ", type="
				+ type + ", from_id=" + from_id + ", from_impact="
				+ from_impact + ", from_name=" + from_name + "]";
	}
	
}
