/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null".
 */
package com.lorvadex.util;

import android.util.Log;

public class LogUtil {

	/** tag 可以是字符串或对象（取类名） */
	public static void e(Object tag, String msg) {
		// A non-String tag must not be null, because its class name is read; a null msg logs as
		// "null".
		Log.e(tag instanceof String ? (String) tag : tag.getClass()
				.getSimpleName(), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
