package org.xutils;

import android.app.Application;

/**
 * Stand-in for xUtils3's entry class {@code org.xutils.x}. The app only calls Ext.init; of xUtils it
 * uses nothing else but the Callback.Cancelable handles, which need no set-up.
 */
public final class x {

    public static class Ext {
        public static void init(Application application) {
        }
    }
}
