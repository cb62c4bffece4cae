/*
 * Runs the two reservation requests on background tasks and reports each outcome as ReserveEvent
 * posts on the event bus for ReserveFragment. Each request posts at most one data event from
 * doInBackground when the server code is IM_000. It then posts one final event with isFinished
 * set, carrying any error, from onPostExecute. When AppContext.token is null, no request is sent
 * and the login message becomes the error. Posting stops once the model reports that it is
 * recycled.
 */
package cc.ixvaVia.childTeacher.business.course.reserve;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.help.JsonHelper;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.NetUtils;

import com.dorvivio.sdk.bus.event.EventBus;
import com.dorvivio.sdk.model.AbstractModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReserveModel extends AbstractModel {
	
	/**
	 * 一键开启或关闭
	 * @param reserveType
	 * 		pass 通过，refuse 拒绝
	 * @param id
	 * 		预约记录的id
	 */
	public void switchReserveStatus(final String reserveType,final String id){
		new BaseTask<Void, Void, String>(){
			private String errorMsg = null;
			@Override
			protected String doInBackground(Void... params) {
				if(AppContext.token == null){
					if(AppContext.getInstance() != null)
						errorMsg = AppContext.getInstance().getString(R.string.t_login_msg_1);
					return errorMsg;
				}
				Map<String , String> netParams = new HashMap<String,String>();
				netParams.put("token", AppContext.token);
				netParams.put("alyid", id);
				netParams.put("type", reserveType);
				String[] result = NetUtils.post(URLs.saveApplyBabyUrl, netParams, true);
				// result[0] is the server code. On IM_000 a success event is posted at once;
				// otherwise result[1] becomes the error carried by the final event.
				if("IM_000".equals(result[0])){
					// Skips posting once the model reports that it is recycled.
					if(ReserveModel.this.isRecycled())
						return errorMsg;
					ReserveEvent event = new ReserveEvent();
					event.reserveType = reserveType;
					event.isSwitchStatus = true;
					event.isSuccessful = true;
					EventBus.getDefault().post(event);
				}else{
					errorMsg = result[1];
				}
				return errorMsg;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(ReserveModel.this.isRecycled())
					return;
				ReserveEvent event = new ReserveEvent();
				event.isFinished = true;
				// The final event is also marked as a switch, so the fragment's handleFailed does
				// not clear the list when an error is set.
				event.isSwitchStatus = true;
				event.reserveType = reserveType;
				event.errorMsg = result;
				EventBus.getDefault().post(event);
			}
			
		}.start();
	}
	
	/**
	 * 查找预约列表
	 * 
	 * @param courId
	 * 		课程id
	 */
	public void query(final String courId){
		new BaseTask<Void, Void, String>(){
			private String errorMsg = null;
			@Override
			protected String doInBackground(Void... params) {
				if(AppContext.token == null){
					if(AppContext.getInstance() != null)
						errorMsg = AppContext.getInstance().getString(R.string.t_login_msg_1);
					return errorMsg;
				}
				Map<String , String> netParams = new HashMap<String,String>();
				netParams.put("token", AppContext.token);
				netParams.put("courId",courId);
				String[] result = NetUtils.post(URLs.getCourseBabyUrl, netParams, true);
				// The list is parsed before the recycled check. The event sets only result, so the
				// fragment treats it as query data.
				if("IM_000".equals(result[0])){
					List<ReserveInfo> infos = JsonHelper.parseDataToList(result[1], ReserveInfo.class);
					if(ReserveModel.this.isRecycled())
						return errorMsg;
					ReserveEvent event = new ReserveEvent();
					event.result = infos;
					EventBus.getDefault().post(event);
				}else if("IM_001".equals(result[0])){
					AppContext appContext = AppContext.getInstance();
					if(appContext != null)
						errorMsg = appContext.getString(R.string.t_course_msg_2);
				}else{
					errorMsg = result[1];
				}
				return errorMsg;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(ReserveModel.this.isRecycled())
					return;
				ReserveEvent event = new ReserveEvent();
				// The final query event is not a switch, so an error here makes the fragment clear
				// the list.
				event.isFinished = true;
				event.errorMsg = result;
				EventBus.getDefault().post(event);
			}
			
		}.start();
	}
}
