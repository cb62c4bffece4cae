package cc.ixvaVia.childTeacher.util;

import android.content.Context;

import cc.ixvaVia.childTeacher.help.DeviceHelper;

/**
 * 屏幕尺寸换算，交给 DeviceHelper
 */
public class DemiTools {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		return DeviceHelper.dip2px(context, dpValue);
	}
}
