/*
 * Turns an epoch-millisecond timestamp into a coarse Chinese "time ago" label. It subtracts the
 * timestamp from the current clock and picks the largest unit the gap has fully reached.
 */
package cc.ixvaVia.childTeacher.util;

/**
 * 定义时间类
 *
 */
public class GroupedTimeFormater {

    private static final long day = 1000 * 60 * 60 * 24;
    private static final long week = day * 7;
    private static final long mintues = 1000 * 60;
    private static final long hour = mintues * 60;
    /**
     * Months and years are fixed 30-day and 360-day spans, not calendar lengths.
     */
    private static final long year = day * 30 * 12;
    private static final long month = day * 30;

    public static String formate(long time) {
        String date;
        long passedTime = System.currentTimeMillis() - time;
        // Future timestamps read as one minute ago, while gaps under one minute fall into the next
        // branch and give 0分钟前.
        if (passedTime < 0) {
            date = "1"+"分钟前";
        } else if (passedTime < hour) {
            date = (passedTime / mintues) + "分钟前";
        } else if (passedTime < day) {
            date = (passedTime / hour) + "小时前";
        } else if (passedTime < week) {
            date = (passedTime / day) + "天前";
        } else if (passedTime < month) {
            date = (passedTime / week) + "周前";
        } else if (passedTime < year) {
            date = (passedTime / month) + "月前";
        } else {
            date = (passedTime / year) + "年前";
        }
        return date;
    }
}
