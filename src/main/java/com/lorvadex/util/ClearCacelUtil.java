/*
 * Empties the app cache directory and, optionally, one more directory, keeping both directories
 * themselves.
 */
package com.lorvadex.util;

import java.io.File;

import android.content.Context;

/** 清除缓存：应用缓存目录和指定目录的内容 */
public class ClearCacelUtil {

	public static void cleanApplicationData(Context context, String dir) {
		deleteContents(context.getCacheDir());
		if (dir != null) {
			deleteContents(new File(dir));
		}
	}

	static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null when the path is missing or not a directory, and then nothing is
		// deleted.
		if (files == null)
			return;
		for (File f : files) {
			// Children are removed first because delete fails on a non-empty directory; failed
			// deletes are ignored.
			if (f.isDirectory())
				deleteContents(f);
			f.delete();
		}
	}
}
