/*
 * Formats dates as local-time text and durations as clock-style text.
 */
package org.cocos2dx.javascript.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** 日期文本 yyyy-MM-dd（本地时区） */
    public static String dateFormat(Date date) {
        return dateFormat(date, true);
    }

    /** 日期文本（本地时区）：withDash 为 yyyy-MM-dd，否则为 yyyyMMdd */
    public static String dateFormat(Date date, boolean withDash) {
        // A new formatter per call means no SimpleDateFormat is shared between threads. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(withDash ? "yyyy-MM-dd" : "yyyyMMdd", Locale.US).format(date);
    }

    /** 一段毫秒数的时刻文本 HH:mm:ss，可省去小时或秒 */
    public static String timeFormat(long millis, boolean withHours, boolean withSeconds) {
        long seconds = millis / 1000;
        // Minutes wrap at 60 so hours can be put in front. For example, 3725000 ms is 3725 s,
        // giving minutes 02, hours 01 and seconds 05, so 01:02:05.
        String text = String.format(Locale.US, "%02d", seconds / 60 % 60);
        if (withHours) {
            text = String.format(Locale.US, "%02d:", seconds / 3600) + text;
        }
        if (withSeconds) {
            text += String.format(Locale.US, ":%02d", seconds % 60);
        }
        return text;
    }
}
