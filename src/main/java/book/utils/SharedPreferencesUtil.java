/*
 * Wraps one SharedPreferences file behind a static instance that init creates. getInstance returns
 * null until init has run, and a later init replaces the instance.
 */
package book.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Returns defValue when the key is absent.
        return prefs.getBoolean(key, defValue);
    }
}
