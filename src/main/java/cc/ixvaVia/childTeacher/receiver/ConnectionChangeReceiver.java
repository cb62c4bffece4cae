/*
 * Retries sending posts that failed earlier, on each broadcast it receives, by calling
 * SendBabyNewsUtils.sendFailBabyNews. The intent's contents are ignored.
 */
package cc.ixvaVia.childTeacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.ixvaVia.childTeacher.common.SendBabyNewsUtils;
import cc.ixvaVia.childTeacher.util.LogUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "<ConnectionChangeReceiver>";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 只处理发送失败的动态
		LogUtils.d(TAG, "网络状态改变=====>");
		SendBabyNewsUtils.sendFailBabyNews(context);
	}

}
