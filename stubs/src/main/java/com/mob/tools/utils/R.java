/*
 * Small working replacement of the MobTools library's resource helper (com.mob.tools.utils.R),
 * written for this app: looks a resource id up by name in the app's package; 0 when absent.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

	public static int getStringRes(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "string", context.getPackageName());
	}

	public static int getBitmapRes(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}
}
