/*
 * Drives a resend cooldown on a button: each tick disables it, sets the filled background through
 * the activity and shows the whole seconds left. On finish it re-enables the button with the retry
 * label and the hollow background.
 */
package com.vellalia.patient.service;

import android.os.CountDownTimer;
import android.widget.Button;

import com.vellalia.patient.R;
import com.vellalia.patient.root.Base2Activity;

/**
 * 开启验证码发送计时器CountDown
 * 
 */
public class CountDown extends CountDownTimer {

    private Button button;
    private Base2Activity baseActivity;

    public CountDown(long millisInFuture, long countDownInterval,
	    Button button, Base2Activity baseActivity) {
	super(millisInFuture, countDownInterval);
	this.button = button;
	this.baseActivity = baseActivity;
	
    }

    @Override
    public void onFinish() {
	
	button.setText("重新获取");
	button.setClickable(true);
	baseActivity.setViewBackground(button, R.drawable.ic_bg_bt_login_hollow);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    baseActivity.setViewBackground(button, R.drawable.ic_bg_et_login);
	button.setClickable(false);
	// Integer division truncates, so 59,800 ms left shows 59.
	button.setText("请等待(" + millisUntilFinished / 1000 + ")秒");
    }

}
