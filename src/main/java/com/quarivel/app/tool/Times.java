/*
 * Formats the current time as "yyyy-MM-dd HH:mm:ss" and turns such a string into a relative label
 * measured against the device clock. A new SimpleDateFormat is made per call, as that class is not
 * thread-safe.
 */
package com.quarivel.app.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility for date format.
 *
 * 日期格式化工具类
 */
public class Times {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 当前时间，"yyyy-MM-dd HH:mm:ss"
     */
    public static String getTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * 距今多久："刚刚"、"N分钟前"、"N小时前"、"N天前"（30 天内），更早则为日期 "yyyy-MM-dd"；
     * 无法解析的时间原样返回。
     *
     * @param time "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTimesToNow(String time) {
        // null passes through as null; any other unparsable text comes back unchanged.
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        // Strict parsing sends invalid values such as month 13 down the unchanged-text path.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            return time;
        }
        // The string is read in the device's default time zone; a time in the future gives a
        // negative diff and so reads as "刚刚".
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division floors: 150000 ms gives 2, and 59 minutes 59 seconds still reads as
            // "59分钟前".
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // From exactly 30 days on, the label falls back to the plain date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
