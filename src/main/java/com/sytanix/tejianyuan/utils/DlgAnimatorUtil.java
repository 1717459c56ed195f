/*
 * Fades a dialog's view in, or fades it out and dismisses the dialog once the fade ends.
 */
package com.sytanix.tejianyuan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.view.View;

/** 对话框显示/关闭时的渐变动画 */
public class DlgAnimatorUtil {

    public static void showDialogAnimator(long duration, View view) {
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).start();
    }

    /**
     * The dialog stays shown for the whole duration; it is dismissed only when the fade finishes.
     */
    public static void cancelDialogAnimator(long duration, View view, final Dialog dialog) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.dismiss();
            }
        });
        animator.start();
    }
}
