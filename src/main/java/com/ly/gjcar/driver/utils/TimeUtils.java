package com.ly.gjcar.driver.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times given as epoch milliseconds in a String (as the server and the local database
 * hold them), in the device's time zone. A value that is not a number gives "".
 */
public class TimeUtils {

    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * "2017-06-01"
     */
    public static String formatDate(String millis) {
        return format(millis, "yyyy-MM-dd");
    }

    /**
     * "06月01日 09:30"
     */
    public static String formatMonthDayTime(String millis) {
        return format(millis, "MM月dd日 HH:mm");
    }

    /**
     * "06月01日 周四 09:30"
     */
    public static String formatMonthDayWeekTime(String millis) {
        Date date = parse(millis);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date) + " "
                + WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " "
                + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * "09:30"
     */
    public static String formatHourMinute(String millis) {
        return format(millis, "HH:mm");
    }

    /**
     * A length of time as "HH:mm:ss", e.g. 3725000 ms gives "01:02:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String format(String millis, String pattern) {
        Date date = parse(millis);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String millis) {
        try {
            return new Date(Long.parseLong(millis.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
