/*
 * Builds the download root from the external storage path once, when the class loads.
 */
package com.sytanix.tejianyuan;

import android.os.Environment;

public class AppConstants {
    /** 课程下载根目录，以 "/" 结尾 */
    public static String downrootPath = Environment.getExternalStorageDirectory().getPath() + "/tejianyuan/download/";
}
