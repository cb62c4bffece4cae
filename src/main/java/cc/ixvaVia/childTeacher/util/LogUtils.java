/*
 * Wraps android.util.Log for debug, error and info messages, printing only while DEBUG is true; a
 * null message is logged as the text "null".
 */
package cc.ixvaVia.childTeacher.util;

import android.util.Log;

import cc.ixvaVia.childTeacher.BuildConfig;

/**
 * 日志工具：DEBUG 为 false 时不输出任何日志
 */
public class LogUtils {

	/**
	 * Starts from the build's debug flag but is public and mutable, so logging can be switched at
	 * run time.
	 */
	public static boolean DEBUG = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
