/*
 * Retries queued outgoing posts, and also schedules a later retry and records an analytics event.
 * sendFailBabyNews runs on a background BaseTask. It uses Send_BabyNewsDAO to move rows in
 * statuses 7 and 8 to status 6, and reloads the teacher id and token from preferences when
 * AppContext lacks them. It then hands each status-6 row that names babyIds to
 * SendBabyNewsService. setTimerTask arms one wake-up alarm 30 minutes ahead while status-6 rows
 * remain. countSend reports a send event to Umeng analytics.
 */
package cc.ixvaVia.childTeacher.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.task.BaseTask;
import cc.ixvaVia.childTeacher.util.LogUtils;
import cc.ixvaVia.childTeacher.util.NetUtils;
import cc.ixvaVia.childTeacher.util.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class SendBabyNewsUtils {
	private static final String TAG = "<SendBabyNewsUtils>";
	
	public static void sendFailBabyNews(final Context context) {
		int networkType = NetUtils.getNetworkType(context);
		// Does nothing unless NetUtils reports network type 1 and Constants.isSending is false, so
		// an active send is never doubled up.
		if (networkType != 1 || Constants.isSending) {
			return;
		}
		new BaseTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// 将状态7、8的数据重置为发送失败状态
				Send_BabyNewsDAO.getInstance().updateAllStatus(7, 6);
				Send_BabyNewsDAO.getInstance().updateAllStatus(8, 6);
				// Falls back to the "tid" and "token" saved in the ChildCloudTeacher preferences,
				// so a run in a fresh process still has an identity; without a tid the task stops,
				// since queryAllDataByStatus returns null for an empty id.
				if (StringUtils.isEmpty(AppContext.userid)) {
					AppContext.userid = new SP(context, "ChildCloudTeacher", 0).getString("tid", null);
				}
				if (StringUtils.isEmpty(AppContext.token)) {
					AppContext.token = new SP(context, "ChildCloudTeacher", 0).getString("token", null);
				}
				LogUtils.d(TAG, "token=====>" + (StringUtils.isEmpty(AppContext.token) ? "empty" : "set"));
				LogUtils.d(TAG, "tid=====>" + AppContext.userid);
				if (StringUtils.isEmpty(AppContext.userid)) {
					return null;
				}
				// 获取需要发送的数据
				List<SendBabyNews> list = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 6);
				if (list != null) {
					for (SendBabyNews sbn: list) {
						int status = sbn.getStatus();
						switch (status) {
						case 6:
						case 9:
							// Rows with no babyIds are skipped and stay in status 6 in the
							// database.
							if (StringUtils.isEmpty(sbn.getBabyIds())) {
								break;
							}
							//设置发送中状态
							sbn.setStatus(8);
							// Status 8 is set only on the object carried in the Intent; this
							// method does not write it back to the stored row.
							Intent intent = new Intent(context, SendBabyNewsService.class);
							intent.putExtra("sendBabyNews", sbn);
							context.startService(intent);
							break;
						}
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			}
		}.start();
	}
	
	public static void setTimerTask(Context context) {
		if (NetUtils.checkNetwork(context)) {
			// Only the signed-in teacher's status-6 rows count; when there are none, no alarm is
			// set and any earlier alarm is left untouched.
			int failCounts = Send_BabyNewsDAO.getInstance().countsData(AppContext.userid, 6);
			if (failCounts > 0) {
				LogUtils.d(TAG, "设置定时任务成功=====>");
				Intent intent = new Intent("cc.ixvaVia.childTeacher.sendbabynews.timertask");
				// Addressed to this package, so the manifest receiver gets it on Android 8 and later too.
				intent.setPackage(context.getPackageName());
				// The same action and request code 0 give an equal PendingIntent each time, so a
				// later call replaces the pending alarm instead of adding one.
				// Android 12 and later refuse a PendingIntent without a mutability flag.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarms = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// 30分钟后触发
				long triggerAtTime = SystemClock.elapsedRealtime()
						+ 1800000L;
				alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						triggerAtTime, pendingIntent);
			}
		}
	}
	
	public static void countSend(Context context){
		try {
			HashMap<String, String> sendMsg = new HashMap<String, String>();
			sendMsg.put("SCHOOL_NAME", AppContext.company_id+"_"+AppContext.companyname);
			// Any failure in the analytics call is caught and printed, so counting never
			// interrupts sending.
			MobclickAgent.onEvent(context, "T_Android_SendNews_Hope",sendMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
