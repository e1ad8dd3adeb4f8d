/*
 * Shows a message as a short Toast in the given Context.
 */
package com.vellalia.patient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {

	/** 显示短时 Toast */
	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
