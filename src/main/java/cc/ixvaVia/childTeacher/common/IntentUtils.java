/*
 * Opens the system dialer or the messaging app for a phone number; neither places a call nor sends
 * a message by itself.
 */
package cc.ixvaVia.childTeacher.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨号与发短信
 */
public class IntentUtils {

	/** 打开拨号界面 */
	public static void dial(Activity activity, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	/** 打开给该号码发短信的界面 */
	public static void sendSMS(Activity activity, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		activity.startActivity(intent);
	}
}
