/*
 * Handles JPush broadcasts by their action. A registration is ignored, and custom messages and
 * received notifications are only logged. When the user opens a notification, it brings up
 * IndexActivity if ActivityManager still tracks one. Otherwise it clears every tracked activity
 * and restarts from WelcomeActivity. Any other action is logged as unhandled.
 */
package cc.ixvaVia.childTeacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.WelcomeActivity;
import cc.ixvaVia.childTeacher.util.ActivityManager;
import cc.ixvaVia.childTeacher.util.LogUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义接收器
 */
public class MsgReceiver extends BroadcastReceiver {
	
	private static final String TAG = "<MsgReceiver>";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The extras are read only in the custom-message branch.
		Bundle bundle = intent.getExtras();
		LogUtils.d(TAG, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtils.d(TAG, "收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtils.d(TAG, "收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtils.d(TAG, "用户点击打开了通知=====>");
			Intent i;
			// 判断主界面是否存在
			boolean isIndex = ActivityManager.getScreenManager().findActivity(
					IndexActivity.class);
			if (isIndex) {
				LogUtils.d(TAG, "打开主界面=====>");
				i = new Intent(context, IndexActivity.class);
			} else {
				LogUtils.d(TAG, "打开启动页=====>");
				// All tracked activities are popped first, so the welcome screen starts without
				// any stale screens behind it.
				ActivityManager.getScreenManager().popAllActivity();
				i = new Intent(context, WelcomeActivity.class);
			}
			// A receiver's context is not an activity, so starting one needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			LogUtils.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
}
