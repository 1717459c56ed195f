/*
 * Logs at error or info level. String concatenation turns a null message into "null" before it
 * reaches Log.
 */
package com.sytanix.tejianyuan.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
