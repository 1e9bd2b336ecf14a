/*
 * Converts between JSON text and objects, creating a new Gson for each call.
 */
package com.lorvadex.util;

import com.google.gson.Gson;

public class JsonUtil {
	public static <T> T getJsonData(String json, Class<T> type) {
		T data = null;
		// Returns null when StringUtil.isNullOrEmpty accepts the input; Gson parse errors reach
		// the caller.
		if (json != null && !StringUtil.isNullOrEmpty(json)) {
			Gson gson = new Gson();
			data = gson.fromJson(json, type);
		}
		return data;
	}

	public static <T> T jsonToObj(String json, Class<T> type) {
		T obj = null;
		if (json != null && !StringUtil.isNullOrEmpty(json)) {
			Gson gson = new Gson();
			try {
				// A parse failure is logged and yields null, the same result as empty input.
				obj = gson.fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.i("JsonUtil", "json解析出错");
				obj = null;
			}
		}
		return obj;
	}

	public static String objTojson(Object obj) {
		Gson gson = new Gson();
		String json = gson.toJson(obj);
		return json;
	}
}
