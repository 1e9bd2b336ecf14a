/*
 * Wraps the private preferences file named by AppConfig.ConfigSharedPreferences.MODEL for string
 * and boolean reads and writes. Each instance looks the file up again from the context it is
 * given.
 */
package com.lorvadex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvadex.sdk.AppConfig;

/** 键值存储，文件 "lorvadex"（与 model_key 同一文件） */
public class SharedPreferencesUtil {

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(
				AppConfig.ConfigSharedPreferences.MODEL, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil newInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously, and its success flag is dropped, so a failed write is not
		// reported to the caller.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
