/*
 * Formats the current time with fixed patterns, using a new formatter on each call; createID gives
 * 17 digits down to the millisecond, so two calls within one millisecond return the same ID.
 */
package com.lanvezo.xjcphotolisttool.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * 记录用的当前日期时间
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 以时间生成的新ID
     */
    public static String createID() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
