/*
 * Shows a year and month picker, starting from the TextView's current "yyyy-MM" text, or from
 * today when that text doesn't parse. Confirm writes the chosen value back to the TextView and
 * passes the same string to DateChangeInter.dateChange.
 */
package com.lorvadex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorvadex._interface.DateChangeInter;

/** 年月选择框，确定后 TextView 显示 "yyyy-MM" 并回调 dateChange */
public class DateDialog {

	public void showDialog(Activity activity, final TextView tv,
			final DateChangeInter inter) {
		Calendar cal = Calendar.getInstance();
		// A parse failure is ignored, so the current date stays as the starting point.
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM", Locale.US).parse(tv
					.getText().toString().trim()));
		} catch (Exception e) {
		}
		final NumberPicker year = new NumberPicker(activity);
		year.setMinValue(1970);
		year.setMaxValue(2100);
		year.setValue(cal.get(Calendar.YEAR));
		final NumberPicker month = new NumberPicker(activity);
		month.setMinValue(1);
		month.setMaxValue(12);
		// Calendar months start at 0, so January shows as 1.
		month.setValue(cal.get(Calendar.MONTH) + 1);
		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.addView(year);
		layout.addView(month);
		new AlertDialog.Builder(activity).setTitle("选择年月").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Zero-padded, so month 3 is written as "03". Cancel changes nothing.
						String date = String.format(Locale.US, "%04d-%02d",
								year.getValue(), month.getValue());
						tv.setText(date);
						inter.dateChange(date);
					}
				}).setNegativeButton("取消", null).show();
	}
}
