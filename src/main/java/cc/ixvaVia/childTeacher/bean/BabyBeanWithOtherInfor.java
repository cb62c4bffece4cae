package cc.ixvaVia.childTeacher.bean;

/**
 * A baby in the sign-in grid: BabyBean plus whether it has signed in and signed out today.
 */
public class BabyBeanWithOtherInfor extends BabyBean {
	private static final long serialVersionUID = 1L;
	/** 是否已签到 **/
	private boolean sign;
	/** 是否已签退 **/
	private boolean logout;

	public boolean isSign() {
		return sign;
	}
	public void setSign(boolean sign) {
		this.sign = sign;
	}
	public boolean isLogout() {
		return logout;
	}
	public void setLogout(boolean logout) {
		this.logout = logout;
	}
	@Override
	public String toString() {
		return "BabyBeanWithOtherInfor [sign=" + sign + ", logout=" + logout
				+ ", " + super.toString() + "]";
	}
}
