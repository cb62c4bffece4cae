/*
 * Turns the current moment into Unix seconds shifted back to Monday of the current week and
 * returns it as a decimal string; the time of day is kept, so the result is Monday at the current
 * clock time, not at midnight. A second helper formats a Date with a caller-given SimpleDateFormat
 * pattern.
 */
package cc.ixvaVia.childTeacher.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekUtil {

	/**
	 * Prints the result to standard output and to the Android log.
	 */
	public static void main(String[] args) {
		System.out.println(getNowWeekBegin());
		Log.e("周一时间", getNowWeekBegin());
	}

	/**
	 * Description:获取本周周一时间（秒）
	 * 
	 * @return
	 */
	public static String getNowWeekBegin() {
		String time_str = null;
		Date dt = new Date();
		int this_day = dt.getDay();
		// getDay gives 0 for Sunday up to 6 for Saturday; the step is days back to Monday, e.g.
		// Wednesday (3) gives -2 and Sunday is forced to -6, so a week runs Monday to Sunday.
		int step_s2 = -this_day + 1;
		if (this_day == 0) {
			step_s2 = -6;
		}
		int step_m2 = 7 - this_day;
		long thisTime = System.currentTimeMillis(); // 现在的时间

		Date mon = new Date(step_s2 * 24L * 3600L * 1000L + thisTime);
		Date sun = new Date(step_m2 * 24L * 3600L + thisTime);
		// Current seconds plus the step in days times 86400, e.g. on Wednesday this subtracts
		// 172800.
		long s2 = thisTime / 1000 + step_s2 * 24L * 3600L;

		time_str = new StringBuilder().append(s2).toString();
		return time_str;
	}

	public static String getDateToString(Date date, String sFormate) {

		// Creates a new formatter on each call, using the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(sFormate);

		return dateFormat.format(date); // Date类型转成String类型
	}

}
