/*
 * Keeps one static Toast, built on first use from the application context; later calls only change
 * its text and show it again, so a new message replaces the visible one.
 */
package com.lorvadex.util;

import android.content.Context;
import android.widget.Toast;

/** 复用同一个 Toast，连续提示不排队 */
public class MyToast {
	private static Toast toast;

	public static void showToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
