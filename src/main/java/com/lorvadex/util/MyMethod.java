/*
 * Static helpers check connectivity, show toasts, write logs, read the device id and recycle
 * bitmaps. Instance methods hash with MD5 and build date or time picker dialogs. A picked date or
 * time is written into a target TextView. For the start-date and end-date titles, the date is also
 * stored in CFEditActivity's static start_d and end_d.
 */
package com.lorvadex.util;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorvadex.activity.CFEditActivity;

/** 常用方法：网络判断、提示、日志、日期时间选择 */
public class MyMethod {

	private static MyMethod instance;

	/**
	 * Creates one shared instance on first use. MD5 and onCreateDialog need it because they are
	 * not static.
	 */
	public static MyMethod MyMethodInstance() {
		if (instance == null) {
			instance = new MyMethod();
		}
		return instance;
	}

	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastNet(Context context) {
		showToast(context, "网络不可用，请检查网络设置");
	}

	public static void LOGCAT(Class<?> cls, String msg) {
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Never returns null; a missing id comes back as an empty string.
		return id == null ? "" : id;
	}

	public static void gcBitmap(Bitmap bitmap) {
		// Skips null bitmaps and ones already recycled, so repeated calls are harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 32 位小写 MD5 */
	public String MD5(String str) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Masking with 0xff keeps each byte positive, so byte -1 prints as "ff", and the
				// 16 digest bytes give 32 hex characters.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every failure is rethrown unchecked, including a null str, which fails inside the
			// try.
			throw new RuntimeException(e);
		}
	}

	/**
	 * type 0 日期（yyyy-MM-dd），type 1 时间（HH:mm），结果写入 target。
	 * title 为“起始日期”“截止日期”时同时写入 CFEditActivity.start_d / end_d。
	 */
	public Dialog onCreateDialog(int type, Activity activity,
			final TextView target, final String title) {
		Calendar c = Calendar.getInstance();
		// Stays null for a type other than 0 or 1, and the caller then gets null.
		Dialog dialog = null;
		if (type == 0) {
			dialog = new DatePickerDialog(activity,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int day) {
							// DatePicker months start at 0, so month 0 is written as "01". Both
							// pickers open at the current date and time.
							String date = String.format(Locale.US,
									"%04d-%02d-%02d", year, month + 1, day);
							// For these two titles the date is also stored in CFEditActivity's
							// statics and shown in green under the title; for any other title the
							// TextView gets the bare date.
							if ("起始日期".equals(title) || "截止日期".equals(title)) {
								if ("起始日期".equals(title)) {
									CFEditActivity.start_d = date;
								} else {
									CFEditActivity.end_d = date;
								}
								target.setText(Html.fromHtml("<font size='14'>"
										+ title
										+ "</font><br/><font size='12' color='#3ca043'>"
										+ date + "</font>"));
							} else {
								target.setText(date);
							}
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		} else if (type == 1) {
			// The true passed below selects a 24-hour picker, which matches the HH:mm text.
			dialog = new TimePickerDialog(activity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour,
								int minute) {
							target.setText(String.format(Locale.US,
									"%02d:%02d", hour, minute));
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
		}
		// A null or empty title leaves the dialog's default title.
		if (dialog != null && title != null && title.length() > 0) {
			dialog.setTitle(title);
		}
		return dialog;
	}
}
