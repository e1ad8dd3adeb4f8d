/*
 * A modal spinner dialog: a bare ProgressBar on a transparent window with no title, which taps
 * outside the dialog do not close.
 */
package com.vellalia.patient.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求等待框：透明背景上的一个转圈进度条，点击外部不消失。
 */
public class BaseProgressDialog extends Dialog {

	public BaseProgressDialog(Context context) {
		super(context);
		// Has to come before setContentView, because the platform rejects window feature requests
		// made after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

}
