/*
 * Lists the labels from periods in a plain ListView, leaving out the placeholder at index 0. A tap
 * hands the label to setDate and closes the dialog.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Period picker. A tap on a row reports its label through setDate. Entry 0 means "nothing chosen"
 * and is not offered.
 */
public abstract class DateDialog3 extends Dialog {

	/**
	 * Public and mutable. Each dialog copies it when it is built, so a later change only shows in
	 * dialogs built after that change.
	 */
	public static String[] periods = { "选择时间段", "早餐前血糖", "早餐后血糖", "中餐前血糖",
			"中餐后血糖", "晚餐前血糖", "晚餐后血糖", "睡前血糖" };

	public DateDialog3(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// copyOfRange drops index 0, so list position p is periods[p + 1]; a tap on the first row
		// reports periods[1].
		final String[] items = Arrays.copyOfRange(periods, 1, periods.length);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setDate(items[position]);
				dismiss();
			}
		});
		setContentView(list);
	}

	public abstract void setDate(String date);

}
