/*
 * Runs the same retry of failed posts as ConnectionChangeReceiver when its timer broadcast
 * arrives, so both triggers use a single send path.
 */
package cc.ixvaVia.childTeacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.ixvaVia.childTeacher.common.SendBabyNewsUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * 继承自BroadcastReceiver的自定义广播接收者
 *
 */
public class SendBabyNewsTimerTaskReceiver extends BroadcastReceiver {

	private static final String TAG = "<SendBabyNewsTimerTaskReceiver>";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d(TAG, "发送动态定时任务触发=====>");
		// 只处理发送失败的动态
		SendBabyNewsUtils.sendFailBabyNews(context);
	}

}
