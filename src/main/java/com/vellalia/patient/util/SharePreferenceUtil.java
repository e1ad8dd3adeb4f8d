/*
 * Wraps one private SharedPreferences file opened by name; reads return null for missing keys, and
 * writes go through an editor.
 */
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
		// Each call returns a new Editor, and its changes are kept only after commit or apply.
		return sp.edit();
	}

	/**
	 * 清空整个文件（调用处传 null）
	 */
	public void clear(String key) {
		sp.edit().clear().commit();
	}
}
