/*
 * Reads the device's ANDROID_ID from secure settings. This is a per-device value, not a hardware
 * address.
 */
package com.sytanix.tejianyuan.utils;

import android.content.Context;
import android.provider.Settings;

public class ImeiUtils {

    /** 设备标识，随退出登录请求上报 */
    public static String getAdresseMAC(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
