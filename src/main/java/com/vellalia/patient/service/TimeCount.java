/*
 * Shows a countdown in a TextView as startText + mm:ss + endText on every tick, and replaces it
 * with a fixed timeout message when the timer runs out.
 */
package com.vellalia.patient.service;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 进入界面倒计时的定时器类
 * 
 */
public class TimeCount extends CountDownTimer {

    private String startText, endText;
    private TextView tvTime;

    private SimpleDateFormat formatterCount =
	    new SimpleDateFormat("mm:ss", Locale.CANADA);
    
    public TimeCount(long millisInFuture, long countDownInterval,
	    TextView tvTime, String startText, String endText) {
	super(millisInFuture, countDownInterval);
	this.tvTime = tvTime;
	this.startText = startText;
	this.endText = endText;
	// GMT keeps the remaining milliseconds from being shifted by the device's zone offset, so
	// 125,000 ms formats as 02:05; hours are not shown, so minutes wrap past 59.
	formatterCount.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public void onFinish() {

	tvTime.setText("您的预约单已超时！");
    }

    @Override
    public void onTick(long millisUntilFinished) {
	String strTime = formatterCount.format(millisUntilFinished);
	tvTime.setText(startText + strTime + endText);
    }

}
