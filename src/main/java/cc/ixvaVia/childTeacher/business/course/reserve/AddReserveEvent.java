/*
 * Bus event for the add-reserve screen, carrying either a child list or the outcome of adding
 * reservations.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import com.dorvivio.sdk.event.base.BaseNetEvent;

import java.util.List;

//网络事件
public class AddReserveEvent extends BaseNetEvent<List<ReserveInfo>> {
    public boolean isSuccessful; //单独增加约排返回值为true时候的事件通知
    public boolean isAdd; //true=添加约排学生，false=列表
    public String reserveIds; //约排Id(1,2,3,4)
}
