/*
 * Static helpers for device state: one checks for a connected network, and the other builds a
 * client environment string.
 */
package com.vellalia.patient.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 应用与设备相关工具
 */
public class AppUtil {

	/** 当前是否有可用网络连接 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 下单时上报的客户端环境：系统、版本、机型、应用版本 */
	public static String getAppenv(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Joins the parts with semicolons: release 9, model X1 and version 2.1 give "Android
		// 9;X1;2.1"; a failed lookup leaves the version empty.
		return "Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + versionName;
	}
}
