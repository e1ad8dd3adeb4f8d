/*
 * Gives BaseFragmentActivity the same 400 ms down-event throttling as Base2Activity, without
 * keyboard hiding. Status bar setup runs only from the two-argument onCreate: translucency on
 * KitKat and later, a tint, and dark icons. A non-null activity name tints the bar black, and a
 * null one keeps bg_blue.
 */
package com.vellalia.patient.root;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.flyme.reflect.StatusBarProxy;
import com.vellalia.patient.R;

public class Base2FragmentActivity extends BaseFragmentActivity {
	private long lastClickTime;

	private String mActivityName;

	/**
	 * This is an overload, not an override: the framework calls onCreate(Bundle), so this method
	 * and the status bar setup run only when a subclass calls it itself.
	 */
	protected void onCreate(Bundle savedInstanceState, String activityName) {
		super.onCreate(savedInstanceState);
		// Stored before initSystemBar, which reads it to choose the tint.
		mActivityName = activityName;
		initSystemBar();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only down events are filtered; lifts and moves pass straight through.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (isFastDoubleClick()) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_1_DOWN:
			if (isFastDoubleClick()) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 快速双击判断点 **/
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// With the last accepted down at 2000 ms, a down at 2400 (gap 400) is swallowed and one at
		// 2401 is accepted and becomes the new reference.
		if (0 <= timeD && timeD <= 400 || !isClickRes) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 初始化系统状态栏 **/
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// Only nullness matters: any non-null name, even an empty one, picks black.
		if (mActivityName != null) {
			tintManager
					.setStatusBarTintColor(getResources().getColor(R.color.black));
		} else {
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.bg_blue));
		}

		tintManager.setStatusBarDarkMode(true, this);
	}

	/** 设置系统状态栏为透明 **/
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
		StatusBarProxy.setStatusBarDarkIcon(win, true);
	}

}
