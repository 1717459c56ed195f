/*
 * Formats the current time, in the default time zone, as year-month-day hours:minutes:seconds.
 */
package com.sytanix.tejianyuan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
