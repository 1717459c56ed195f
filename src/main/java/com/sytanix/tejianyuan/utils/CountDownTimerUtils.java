/*
 * Locks a button and shows the seconds left on each tick, then unlocks it when the countdown ends.
 */
package com.sytanix.tejianyuan.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮倒计时 */
public class CountDownTimerUtils extends CountDownTimer {
    private Button button;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Clickability is set again on every tick, so the button stays locked for the whole
        // countdown.
        button.setClickable(false);
        // Integer division truncates, so 59999 ms left shows as 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setClickable(true);
    }
}
