/*
 * A countdown timer for a "send code" button. Each tick disables the button, shows the seconds
 * left and switches it to a gray style. When the countdown finishes, the button gets back its
 * label, blue text, background and clickability. The timer does nothing until the caller invokes
 * start().
 */
package com.quarivel.app.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.quarivel.app.R;

/**
 * <b>公用类</b>
 * <p>倒计时工具类</p>
 *
 */
public class TimeCountUtil extends CountDownTimer {
private Activity mActivity;
private Button btn;

public TimeCountUtil(Activity activity,long millisInFuture, long countDownInterval, Button btn) {
    super(millisInFuture, countDownInterval);
    this.mActivity=activity;
    this.btn = btn;
}

@SuppressLint("NewApi")
@Override
public void onTick(long millisUntilFinished) {
    btn.setClickable(false);
    // Integer division drops the fraction, so 59,500 ms remaining shows as 59.
    btn.setText("重新发送("+millisUntilFinished / 1000+")秒后");
    btn.setTextColor(Color.GRAY);
    // The background is replaced again on every tick, not just once, so each interval reapplies
    // the gray style.
    btn.setBackground(mActivity.getResources().getDrawable(R.drawable.background_white_gray));
}

@SuppressLint("NewApi")
@Override
public void onFinish() {
    btn.setText("获取验证码");
    btn.setTextColor(0xff43b9f0);
    btn.setClickable(true);
    btn.setBackground(mActivity.getResources().getDrawable(R.drawable.background_white_blue));
}
}
