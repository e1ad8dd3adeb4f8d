/*
 * Adds touch filtering and status bar tinting on top of BaseActivity. onCreate caches the input
 * method manager and then sets up the status bar. dispatchTouchEvent swallows a first or second
 * pointer-down that comes within 400 ms of the last accepted one, or any down while the inherited
 * isClickRes is false. On a lift it hides the soft keyboard for the focused view unless
 * isHideInput was cleared. The status bar is made translucent on KitKat and later, tinted bg_blue
 * and given dark icons.
 */
package com.vellalia.patient.root;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.meizu.flyme.reflect.StatusBarProxy;
import com.vellalia.patient.R;

public abstract class Base2Activity extends BaseActivity {
	private InputMethodManager mInputMethodManager;
	private long lastClickTime;
	public boolean isHideInput = true;

	@SuppressLint("ServiceCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before any touch arrives, because the ACTION_UP branch uses it without
		// a null check.
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initSystemBar();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A swallowed down returns true without reaching the view tree, and it re-arms
			// keyboard hiding.
			if (isFastDoubleClick()) {
				isHideInput = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			View v = getCurrentFocus();
			if (v != null) {
				if (isHideInput) {
					mInputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
				// Reset after every lift that has a focused view, so clearing isHideInput
				// suppresses hiding only for the next such lift.
				isHideInput = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_1_DOWN:
			if (isFastDoubleClick()) {
				isHideInput = true;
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
		// Both limits are inclusive: with the last accepted down at 1000 ms, a down at 1400 (gap
		// 400) is swallowed and one at 1401 is accepted. A negative gap, as after the clock moves
		// back, counts as a normal click while isClickRes is true.
		if (0 <= timeD && timeD <= 400 || !isClickRes) {
			return true;
		}
		// Swallowed downs leave lastClickTime alone, so gaps are measured from the last accepted
		// down: after one at 1000 ms, downs at 1300 and 1600 give gaps of 300 (swallowed) and 600
		// (accepted).
		lastClickTime = time;
		return false;
	}

	/** 初始化系统状态栏 **/
	private void initSystemBar() {
		// The translucent flag applies only from KitKat (API 19), matching @TargetApi(19) below;
		// the tint manager is set up on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintColor(getResources().getColor(	R.color.bg_blue));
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

		// Dark status bar icons are requested through StatusBarProxy whatever the value of on.
		StatusBarProxy.setStatusBarDarkIcon(win, true);
	}

}
