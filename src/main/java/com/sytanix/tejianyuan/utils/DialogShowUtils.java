/*
 * Shows a sign-out dialog that cannot be cancelled. Its one button clears and saves the user
 * state, then opens the login screen.
 */
package com.sytanix.tejianyuan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.bean.User;

public class DialogShowUtils {

    /** 登录失效(401)：提示后清除用户并跳转登录页 */
    public static void showLoginOutDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Back and outside touches cannot close it, so the user can only leave through the button.
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set on the window after show(), replacing the dialog's own content.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_401);
        Button button = (Button) window.findViewById(R.id.btn_confim);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                User.getInstance().reset();
                // Saved right after reset, so the cleared user is stored as well.
                User.getInstance().save();
                Intent intent = new Intent(context, LoginActivity.class);
                if (!(context instanceof Activity)) {
                    // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context
                    // that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }
}
