package cc.ixvaVia.childTeacher.bean;

/**
 * A parent of a baby with the phone number to call, as teacher/getParentMessage answers it.
 */
public class BabyPhoneNum {
	private String name;
	private String phone;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	@Override
	public String toString() {
		return "BabyPhoneNum [name=" + name + ", phone=" + phone + "]";
	}
}
