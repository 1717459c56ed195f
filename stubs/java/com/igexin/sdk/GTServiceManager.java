package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's {@code GTServiceManager} (no push service is rebuilt). The app
 * reads only the static {@code context}: the application's context, taken from the running process.
 */
public class GTServiceManager {

    public static Context context = currentApplication();

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
