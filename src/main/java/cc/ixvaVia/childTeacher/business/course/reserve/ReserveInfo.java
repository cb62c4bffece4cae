package cc.ixvaVia.childTeacher.business.course.reserve;

/**
 * Only entries with type 0 can be accepted or refused.
 */
public class ReserveInfo {
	// 签到状态
	public int type;
	// 预约状态，2代表已接受，3代表已拒绝
	public int status;
	// 预约记录id
	public String id;
	// 宝宝头像
	public String thumb;
	// 宝宝id
	public String babyid;
	// 宝宝姓名
	public String babyname;
	// 宝宝生日
	public String birth;
}
