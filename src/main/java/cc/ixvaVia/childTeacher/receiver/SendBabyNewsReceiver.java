/*
 * Passes a broadcast about the result of sending a post to the static listener in
 * Constants.sendListener. When no listener is set, the broadcast is only logged.
 */
package cc.ixvaVia.childTeacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * 继承自BroadcastReceiver的自定义广播接收者
 *
 */
public class SendBabyNewsReceiver extends BroadcastReceiver {
	private final String TAG = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d(TAG, "收到发送动态结果广播=====>");
		if (Constants.sendListener != null) {
			Constants.sendListener.onReceive();
		}
	}

}
