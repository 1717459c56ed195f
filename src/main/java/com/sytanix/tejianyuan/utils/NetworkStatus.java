/*
 * Maps the active network to a code and treats a disconnected or missing network as none.
 */
package com.sytanix.tejianyuan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    /** -1 无网络，1 移动数据，2 Wi-Fi */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, also returns 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }
}
