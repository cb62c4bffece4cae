/*
 * Converts a dp value to pixels for a context by passing it straight to DeviceHelper.dip2px.
 */
package cc.ixvaVia.childTeacher.util;

import android.content.Context;

import cc.ixvaVia.childTeacher.help.DeviceHelper;

/**
 * 屏幕尺寸换算，交给 DeviceHelper
 */
public class DisplayUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dipValue) {
		return DeviceHelper.dip2px(context, dipValue);
	}
}
