/*
 * Shows a short toast using the application context, so callers need no activity.
 */
package com.sytanix.tejianyuan.utils;

import android.widget.Toast;

import com.sytanix.tejianyuan.MyApplication;

public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
