/*
 * Offers a fixed set of chart filter labels in a ListView, with the whole-day label first. The
 * tapped label goes to setDate, then the dialog closes.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Chart filter picker. A tap reports one of the labels below through setDate; Lines2Fragment
 * compares them exactly.
 */
public abstract class DateDialog4 extends Dialog {

	/**
	 * These strings are not the same as DateDialog3.periods, so one list cannot stand in for the
	 * other where labels are compared.
	 */
	private static final String[] ITEMS = { "全天", "早餐前", "早餐后", "午餐前", "午餐后",
			"晚餐前", "晚餐后", "睡觉前" };

	public DateDialog4(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ITEMS));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows every entry, so the position indexes ITEMS directly and row 0
				// reports ITEMS[0].
				setDate(ITEMS[position]);
				dismiss();
			}
		});
		setContentView(list);
	}

	public abstract void setDate(String date);

}
