/*
 * Reports whether location is on through either the GPS or the network provider, and offers a
 * dialog that opens the system location settings.
 */
package com.sytanix.tejianyuan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.sytanix.tejianyuan.MyApplication;

public class GpsUtil {

    public static boolean isGPSOpen() {
        LocationManager lm = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so network location alone counts as on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** 提示打开定位服务 */
    public static void showGPsDialog(final Activity activity) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("签到需要定位，请打开GPS")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
