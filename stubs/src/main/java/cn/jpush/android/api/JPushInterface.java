/*
 * Plain stand-in for JPush's JPushInterface (the Android push SDK is not served by any registry).
 * No service, no network and no native code: alias, tags and the stopped/resumed state are only
 * kept in static fields. The action and extra names are the ones the push service broadcasts,
 * so a manifest filter for the app's receiver and a test broadcast agree.
 */
package cn.jpush.android.api;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static volatile boolean stopped;
	public static volatile String alias;
	public static volatile Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/** A null alias or null tags leave that part as it was, as in the push service. */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = new HashSet<String>(newTags);
		}
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}
