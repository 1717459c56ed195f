/*
 * Decodes Base64 text as UTF-8. Any decoding error gives an empty string instead of an exception.
 */
package com.sytanix.tejianyuan.utils;

import android.util.Base64;

public class BaseUtils {

    /** 二维码内容为 Base64 编码的文本 */
    public static String getFromBase64(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
