/*
 * Shows a progress dialog that the user can cancel, and returns it so the caller can dismiss it
 * later.
 */
package com.sytanix.tejianyuan.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDlgUtil {

    public static ProgressDialog showPD(Context context, String msg) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        pd.setCancelable(true);
        pd.show();
        return pd;
    }
}
