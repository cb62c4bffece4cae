/*
 * Takes timestamps as decimal strings of epoch seconds and formats them as a relative age or a
 * full date-time; getDayTime truncates a millisecond time to local midnight.
 */
package cc.ixvaVia.childTeacher.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String howLongAgoString(String timeStr) {
		Date d1 = new Date(System.currentTimeMillis());
		// Appending "000" turns seconds into milliseconds; a non-numeric string throws
		// NumberFormatException.
		long d2 = Long.parseLong(timeStr + "000");
		long time = d1.getTime() - d2;

		// A month is 30 days and a year 360, and the largest unit above zero wins: 90 minutes
		// gives 1 hour, and anything under a minute, including a future time, gives the just-now
		// text.
		int year = (int) (time / (12L * 30 * 24 * 60 * 60 * 1000));
		int month = (int) (time / (30L * 24 * 60 * 60 * 1000));
		int day = (int) (time / (24 * 60 * 60 * 1000));
		int hour = (int) (time / (60 * 60 * 1000));
		int minitue = (int) (time / (60 * 1000));

		String result;

		if (year > 0) {
			result = year + "年前";
		} else if (month > 0) {
			result = month + "月前";
		} else if (day > 0) {
			result = day + "天前";
		} else if (hour > 0) {
			result = hour + "小时前";
		} else if (minitue > 0) {
			result = minitue + "分钟前";
		} else {
			result = "刚刚";
		}

		return result;
	}
	
	public static String format(String timeStr){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats in the device's default time zone.
		return sdf.format(new Date(Long.parseLong(timeStr + "000")));
	}
	
	public static long getDayTime(long time) {
		long ntime = 0l;
		Date dtime = new Date(time);
		// Hours, minutes and seconds are cleared in the default time zone, and the division drops
		// the leftover milliseconds, giving local midnight of that day.
		dtime.setHours(0);
		dtime.setMinutes(0);
		dtime.setSeconds(0);
		ntime = dtime.getTime() / 1000 * 1000;
		return ntime;
	}
	
}
