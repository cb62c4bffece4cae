package cc.ixvaVia.childTeacher.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。
 * 参数单位：parseTimestampToDate(String) 与两个 parseTimestampToDateTime 取 Unix 秒，其余取毫秒。
 */
public class DateTimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private static String format(String pattern, long timeMillis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
	}

	/** 当前时间早于 timeMillis 时为 true（如课程结束前） */
	public static boolean beforeDateTime(long timeMillis) {
		return System.currentTimeMillis() < timeMillis;
	}

	/** timeMillis 是否在今天 */
	public static boolean containDay(long timeMillis) {
		return getDayTime(timeMillis) == getDayTime(System.currentTimeMillis());
	}

	/** 上传路径中的日期段，yyyyMMdd */
	public static String formatToDateTime(long timeMillis) {
		return format("yyyyMMdd", timeMillis);
	}

	/** HH:mm */
	public static String formatToHHmm(long timeMillis) {
		return format("HH:mm", timeMillis);
	}

	/** 某天零点的毫秒值：今天、昨天，否则 yyyy-MM-dd */
	public static String friendly_day(long time) {
		long today = getDayTime(System.currentTimeMillis());
		long day = getDayTime(time);
		if (day == today) {
			return "今天";
		}
		if (day == getDayTime(today - 1)) {
			return "昨天";
		}
		return format("yyyy-MM-dd", time);
	}

	/** 相对时间：刚刚、x分钟前、x小时前、昨天、x天前，再早为 yyyy-MM-dd */
	public static String friendly_time(Date date) {
		long time = date.getTime();
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		long days = (getDayTime(now) - getDayTime(time)) / DAY;
		if (days == 0) {
			return diff / HOUR + "小时前";
		}
		if (days == 1) {
			return "昨天";
		}
		if (days < 10) {
			return days + "天前";
		}
		return format("yyyy-MM-dd", time);
	}

	/** 草稿条目时间（已按天分组）：今天为 HH:mm，否则 MM-dd HH:mm */
	public static String friendly_time2(Date date) {
		long time = date.getTime();
		if (getDayTime(time) == getDayTime(System.currentTimeMillis())) {
			return format("HH:mm", time);
		}
		return format("MM-dd HH:mm", time);
	}

	/** 今天 HH:mm、昨天 HH:mm，否则 yyyy-MM-dd HH:mm */
	public static String friendly_time3(Date date) {
		long time = date.getTime();
		long today = getDayTime(System.currentTimeMillis());
		long day = getDayTime(time);
		if (day == today) {
			return "今天 " + format("HH:mm", time);
		}
		if (day == getDayTime(today - 1)) {
			return "昨天 " + format("HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 当天零点（毫秒） */
	public static long getDayTime(long timeMillis) {
		return TimeUtils.getDayTime(timeMillis);
	}

	/** 周一…周日 */
	public static String getWeek(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 周几的下标，周一为 0、周日为 6（课表的日列表 ActivityKeBiao 与它比较） */
	public static int getWeekNum(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/** 日，dd */
	public static String parseDay(long timeMillis) {
		return format("dd", timeMillis);
	}

	/** 月，MM */
	public static String parseMonth(long timeMillis) {
		return format("MM", timeMillis);
	}

	/** 年，yyyy */
	public static String parseYear(long timeMillis) {
		return format("yyyy", timeMillis);
	}

	/** 两位年，yy */
	public static String parseYear2(long timeMillis) {
		return format("yy", timeMillis);
	}

	/** yyyyMMdd（可按整数比较） */
	public static String parseTime(long timeMillis) {
		return format("yyyyMMdd", timeMillis);
	}

	/** Unix 秒（文本）→ yyyy-MM-dd */
	public static String parseTimestampToDate(String timestamp) {
		return format("yyyy-MM-dd", Long.parseLong(timestamp) * 1000L);
	}

	/** 毫秒 → yyyy-MM-dd */
	public static String parseTimestampToDate2(long timeMillis) {
		return format("yyyy-MM-dd", timeMillis);
	}

	/** 毫秒 → MM月dd日 */
	public static String parseTimestampToDate3(long timeMillis) {
		return format("MM月dd日", timeMillis);
	}

	/** Unix 秒（文本）→ yyyy-MM-dd HH:mm */
	public static String parseTimestampToDateTime(String timestamp) {
		return format("yyyy-MM-dd HH:mm", Long.parseLong(timestamp) * 1000L);
	}

	/** Unix 秒 → yyyy-MM-dd */
	public static String parseTimestampToDateTime(long timestamp) {
		return format("yyyy-MM-dd", timestamp * 1000L);
	}
}
