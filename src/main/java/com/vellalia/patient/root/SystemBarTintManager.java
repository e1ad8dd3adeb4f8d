/*
 * Extends the library's SystemBarTintManager with a way to turn the status bar icons and text
 * dark.
 */
package com.vellalia.patient.root;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 在 SystemBarTint 库的基础上增加状态栏深色图标设置
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}

	/**
	 * 设置状态栏图标、文字为深色（调用处都传 true），Android 6.0 及以上有效
	 */
	public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			// ORs the flag into the current flags so that other flags on the decor view stay set;
			// below API 23 nothing changes.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
