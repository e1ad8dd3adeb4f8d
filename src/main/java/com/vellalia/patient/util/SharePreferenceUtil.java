package com.vellalia.patient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 取值，没有该键时返回 null（未登录判断依赖于此） */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public SharedPreferences.Editor getEditor() {
		return sp.edit();
	}

	/**
	 * 清除数据
	 *
	 * @param key
	 *            要删除的键；为 null 时清空整个文件
	 */
	public void clear(String key) {
		if (key == null) {
			sp.edit().clear().commit();
		} else {
			sp.edit().remove(key).commit();
		}
	}
}
