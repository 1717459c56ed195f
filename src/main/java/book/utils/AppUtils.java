package book.utils;

import android.app.Application;
import android.content.Context;

/** 保存应用上下文，供电子书模块使用 */
public class AppUtils {
    private static Context sContext;

    public static void init(Application app) {
        sContext = app.getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
