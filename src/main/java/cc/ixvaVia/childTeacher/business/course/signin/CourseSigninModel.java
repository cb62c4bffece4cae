/*
 * Submits a course sign-in and fetches the list of babies to sign in, each on a BaseTask so the
 * network post runs off the main thread. Listeners receive results only as CourseSigninEvent on
 * the default EventBus: a data event from the background step, then a finished event from
 * onPostExecute carrying the error message. Neither step posts once the model reports
 * isRecycled(). Without AppContext.token, either call returns the login message and sends no
 * request.
 */
package cc.ixvaVia.childTeacher.business.course.signin;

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

public class CourseSigninModel extends AbstractModel {

	/**
	 * 提交签到
	 */
	public void submitSignin(final String courId, final String ids, final int submitStatus) {
		// Each call builds its own task, so errorMsg is not shared between calls; doInBackground
		// returns it and it arrives as result in onPostExecute.
		new BaseTask<Void, Void, String>() {
			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {// 在后台执行耗时
				if (AppContext.token == null) {
					if (AppContext.getInstance() != null) {
						errorMsg = AppContext.getInstance().getString(R.string.t_login_msg_1);
					}
					return errorMsg;
				} else {
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("token", AppContext.token);
					netParams.put("courId", courId);
					netParams.put("ids", ids);
					// The status is sent as decimal text, e.g. 2 becomes "2", and is echoed in the
					// success event.
					netParams.put("status", Integer.toString(submitStatus));
					String[] results = NetUtils.post(URLs.saveBabyRegUrl, netParams, true);
					// results[0] holds the response code; on any other code, results[1] is passed
					// on as the error text.
					if ("IM_000".equals(results[0])) {
						if (CourseSigninModel.this.isRecycled()) {
							return errorMsg;
						}
						CourseSigninEvent event = new CourseSigninEvent();
						event.isAdd = true;
						event.isSuccessful = true;
						event.submitStatus = submitStatus;
						EventBus.getDefault().post(event);
					} else {
						errorMsg = results[1];
					}
					return errorMsg;
				}
			}

			@Override
			protected void onPostExecute(final String result) { // 在主线程中运行
				if (!CourseSigninModel.this.isRecycled()) {
					CourseSigninEvent event = new CourseSigninEvent();
					event.isFinished = true;
					event.isAdd = true;
					event.errorMsg = result;
					EventBus.getDefault().post(event);
				}
			}
		}.start();
	}

	/**
	 * 查询需要签到的宝贝列表
	 */
	public void query(final String courId) {
		new BaseTask<Void, Void, String>() {
			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {
				if (AppContext.token == null) {
					if (AppContext.getInstance() != null) {
						errorMsg = AppContext.getInstance().getString(R.string.t_login_msg_1);
					}
					return errorMsg;
				} else {
					Map<String, String> netParams = new HashMap<String, String>();
					netParams.put("token", AppContext.token);
					netParams.put("courId", courId);
					String[] results = NetUtils.post(URLs.callBabyListUrl, netParams, true);

					if ("IM_000".equals(results[0])) {
						List<CourseSignin> infos = JsonHelper.parseDataToList(results[1], CourseSignin.class);
						if (CourseSigninModel.this.isRecycled()) {
							return errorMsg;
						}
						CourseSigninEvent event = new CourseSigninEvent();
						event.result = infos;
						EventBus.getDefault().post(event);
					} else {
						// "IM_001" is reported with a local string in place of the server text.
						if ("IM_001".equals(results[0])) {
							AppContext context = AppContext.getInstance();
							if (context != null) {
								errorMsg = context.getString(R.string.t_course_msg_3);
							}
						} else {
							errorMsg = results[1];
						}
					}
					return errorMsg;
				}
			}

			@Override
			protected void onPostExecute(final String result) { // 在主线程中运行
				// This also runs after success, so listeners see the list event first and then
				// this one with a null errorMsg.
				if (!CourseSigninModel.this.isRecycled()) {
					CourseSigninEvent event = new CourseSigninEvent();
					event.isFinished = true;
					event.errorMsg = result;
					EventBus.getDefault().post(event);
				}
			}
		}.start();
	}
}
