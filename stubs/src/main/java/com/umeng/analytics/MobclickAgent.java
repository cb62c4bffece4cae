/*
 * Plain stand-in for Umeng's MobclickAgent (the analytics SDK is not served by any registry).
 * No network: events go nowhere, and online parameters are empty ("").
 */
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
