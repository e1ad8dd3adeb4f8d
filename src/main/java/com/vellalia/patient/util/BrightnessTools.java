/*
 * Raises screen brightness to a floor for a while and later restores it, through one lazily
 * created shared instance. openBaseScreenBri records in fields whether automatic brightness was on
 * and what the system brightness was, turns auto mode off and raises brightness if it is below the
 * floor. closeBaseScreenBri reads those fields back to restore both settings, so the two calls
 * must be paired in that order. Close returns false if open was never called.
 */
package com.vellalia.patient.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度工具类
 */
public class BrightnessTools {
	private boolean isOpen;
	private boolean isAutoBri;
	private int screenBri;
	private static BrightnessTools brightnessTools;

	private BrightnessTools() {
	}

	public static BrightnessTools getInstance() {
		if (null == brightnessTools)
			brightnessTools = new BrightnessTools();
		return brightnessTools;
	}

	/**
	 * 开启进入基准亮度
	 *
	 * @param activity
	 * @param baseValue
	 *            基准值
	 * @return
	 */
	public boolean openBaseScreenBri(Activity activity, int baseValue) {
		isAutoBri = isAutoBrightness(activity.getContentResolver());
		if (isAutoBri) {
			stopAutoBrightness(activity);
		}
		screenBri = getScreenBrightness(activity);
		// Brightness at or above baseValue is left alone; on the 0-255 scale, 200 against a base
		// of 150 changes nothing.
		if (screenBri < baseValue)
			setBrightness(activity, baseValue);
		isOpen = true;
		return isOpen;
	}

	/**
	 * 关闭基准亮度
	 *
	 * @param activity
	 * @return
	 */
	public boolean closeBaseScreenBri(Activity activity) {
		if (!isOpen)
			return false;

		if (isAutoBri) {
			startAutoBrightness(activity);
		}
		// Restores the value read at open time, and setBrightness also writes it back to the
		// system setting.
		setBrightness(activity, screenBri);
		return true;
	}

	/**
	 * 判断是否开启了自动亮度调节
	 */
	private boolean isAutoBrightness(ContentResolver resolver) {
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Stays false when the mode setting is missing, so close will not turn auto mode on.
		return automicBrightness;
	}

	/**
	 * 获取屏幕的亮度
	 */
	private int getScreenBrightness(Activity activity) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = activity.getContentResolver();
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 0 if the read fails, which open treats as below any positive base.
		return nowBrightnessValue;
	}

	/**
	 * 设置亮度
	 *
	 * @param activity
	 * @param brightness
	 */
	private void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps the 0-255 system scale onto the window's 0-1 range; 128 becomes about 0.502.
		lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
		activity.getWindow().setAttributes(lp);
		saveBrightness(activity, brightness);
	}

	/**
	 * 停止自动亮度调节
	 */
	private void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	/**
	 * 开启亮度自动调节
	 */
	private void startAutoBrightness(Activity activity) {
		Settings.System
				.putInt(activity.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 保存亮度设置状态
	 */
	private void saveBrightness(Activity activity, int brightness) {
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = android.provider.Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		android.provider.Settings.System.putInt(resolver,
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		// Notifies observers of the brightness URI that the stored value changed.
		resolver.notifyChange(uri, null);
	}

}
