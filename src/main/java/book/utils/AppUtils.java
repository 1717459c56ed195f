/*
 * Accepts the Application object and does nothing with it.
 */
package book.utils;

import android.app.Application;

/** 电子书模块的初始化入口；模块不需保存上下文 */
public class AppUtils {
    public static void init(Application app) {
    }
}
