/*
 * Carries a list of reservations plus the reservation type, a status-switch flag and a success
 * flag for subscribers.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import com.dorvivio.sdk.event.base.BaseNetEvent;

import java.util.List;

public class ReserveEvent extends BaseNetEvent<List<ReserveInfo>> {

	public String reserveType;
	public boolean isSwitchStatus;// 是否需要切换预约状态
	public boolean isSuccessful;
}
