/*
 * Holds one parent of a baby as three text fields with getters, setters and toString; nothing is
 * checked or converted.
 */
package cc.ixvaVia.childTeacher.bean;

import java.io.Serializable;

/**
 * A parent of a baby (keys parid, phone, name).
 */
public class Parent implements Serializable {
	/**
	 * An explicit value keeps serialized parents readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String parid;
	private String phone;
	private String name;

	public String getParid() {
		return parid;
	}
	public void setParid(String parid) {
		this.parid = parid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		return "Parent [parid=" + parid + ", phone=" + phone + ", name="
				+ name + "]";
	}
}
