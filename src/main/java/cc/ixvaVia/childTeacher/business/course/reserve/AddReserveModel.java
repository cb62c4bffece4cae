/*
 * Runs two background network calls for course reservations and reports the results as
 * AddReserveEvent objects on the default event bus. addReserve sends the token, course id and baby
 * ids, and on success announces the reservation ids that come back; query fetches the list of
 * reserved babies for a course. In both tasks the background step returns an error text, and
 * onPostExecute wraps it in a finishing event unless the model has been recycled. Only the add
 * path sets isAdd, so subscribers can tell the two flows apart.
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

import org.json.JSONObject;

public class AddReserveModel extends AbstractModel {
	/**
	 * 老师发送预约请求
	 * 
	 * @param courId
	 * @param babyids
	 */
	public void addReserve(final String courId, final String babyids) {

		// Each call posts up to two events: a success event from the background thread when the
		// reply parses with a success status, then always a finishing event with the error text.
		new BaseTask<Void, Void, String>() {

			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {

				// With no login token no request is made. The message stays null if the
				// application instance is missing, and the finishing event then carries no error.
				if (AppContext.token == null) {
					if (AppContext.getInstance() != null) {
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
					}
					return errorMsg;
				}

				Map<String, String> p = new HashMap<String, String>();
				p.put("token", AppContext.token);
				p.put("courId", courId);
				p.put("babyids", babyids);

				// data[0] holds a transport status code; data[1] holds the reply body on success
				// or an error text otherwise.
				String[] data = NetUtils.post(URLs.setTeaApplyUrl, p, false);
				if ("IM_000".equals(data[0])) {// 成功
					try {
						AddReserveEvent addReserveEvent = new AddReserveEvent();
						JSONObject jb = new JSONObject(data[1]);
						String responseStatus = jb
								.getString("responseStatus");
						// A transport success can still carry a business failure inside the JSON,
						// and its responseMsg becomes the error text.
						if (!"IM_000".equals(responseStatus)) {
							errorMsg = jb.getString("responseMsg");
							return errorMsg;
						}
						addReserveEvent.isAdd = true;
						addReserveEvent.isSuccessful = true;
						addReserveEvent.reserveIds = jb
								.getJSONObject("data").getString(
										"ids");

						EventBus.getDefault().post(addReserveEvent);
					} catch (Exception e) {
						e.printStackTrace();
						if (AppContext.getInstance() != null) {
							errorMsg = AppContext.getInstance().getString(
									R.string.t_net_msg10);
						}
					}
				} else {
					errorMsg = data[1];
				}
				return errorMsg;
			}

			protected void onPostExecute(String result) {
				// Once the model is recycled, no finishing event is posted for this call.
				if (AddReserveModel.this.isRecycled()) {
					return;
				}

				AddReserveEvent ne = new AddReserveEvent();
				ne.isAdd = true;
				ne.isFinished = true;
				ne.errorMsg = result;

				EventBus.getDefault().post(ne);
			}

		}.start();
	}

	/**
	 * 查询预约宝宝名单
	 * 
	 * @param courId
	 */
	public void query(final String courId) {

		new BaseTask<Void, Void, String>() {

			private String errorMsg = null;

			@Override
			protected String doInBackground(Void... params) {

				if (AppContext.token == null) {
					if (AppContext.getInstance() != null) {
						errorMsg = AppContext.getInstance().getString(
								R.string.t_login_msg_1);
					}
					return errorMsg;
				}

				Map<String, String> p = new HashMap<String, String>();
				p.put("token", AppContext.token);
				p.put("courId", courId);

				String[] data = NetUtils.post(URLs.setApplyBabyBabyUrl, p, true);
				if ("IM_000".equals(data[0])) {// 成功
					List<ReserveInfo> infos = JsonHelper.parseDataToList(
							data[1], ReserveInfo.class);

					// Checked before posting, so a recycled model gets no result event;
					// onPostExecute makes the same check before the finishing event.
					if (AddReserveModel.this.isRecycled()) {
						return errorMsg;
					}

					AddReserveEvent ne = new AddReserveEvent();
					ne.result = infos;

					EventBus.getDefault().post(ne);

				} else if ("IM_001".equals(data[0])) {
					AppContext context = AppContext.getInstance();
					if (context != null) {
						errorMsg = context.getString(R.string.t_course_msg_2);
					}

				} else {

					errorMsg = data[1];
				}
				return errorMsg;
			}

			protected void onPostExecute(String result) {
				if (AddReserveModel.this.isRecycled()) {
					return;
				}

				AddReserveEvent ne = new AddReserveEvent();
				ne.isFinished = true;
				ne.errorMsg = result;

				EventBus.getDefault().post(ne);
			}

		}.start();

	}
}
