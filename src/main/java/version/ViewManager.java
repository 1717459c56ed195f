/*
 * Lazily created singleton whose exitApp finishes every screen in MyApplication.activityList and
 * the calling one, then kills the process.
 */
package version;

import android.app.Activity;
import android.content.Context;

import com.sytanix.tejianyuan.MyApplication;

import java.util.ArrayList;

/**
 * Closes the app: finishes every open screen and ends the process.
 */
public class ViewManager {
    private static ViewManager instance;

    public static synchronized ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    public void exitApp(Context context) {
        // Iterates over a copy, so the loop is unaffected if activityList changes while screens
        // finish.
        for (Activity activity : new ArrayList<>(MyApplication.activityList)) {
            activity.finish();
        }
        MyApplication.activityList.clear();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
