/*
 * Builds a title-less dialog with a 31-entry NumberPicker and a confirm button. On confirm it
 * writes the chosen entry into the target TextView as coloured HTML and closes the dialog.
 */
package com.lorvadex.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * "Remind for N days" picker. Writes "提醒N天" or "一直提醒" (N coloured) into the target; the
 * reminder screens parse that text back.
 */
public class WhellPortView {

	private static final int MAX_DAYS = 30;

	public void showDateTimePicker(Activity activity, final TextView target) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Entries 0 to 29 stand for 1 to 30 days; the extra last entry, at index MAX_DAYS, means
		// remind always.
		String[] items = new String[MAX_DAYS + 1];
		for (int i = 0; i < MAX_DAYS; i++) {
			items[i] = "提醒" + (i + 1) + "天";
		}
		items[MAX_DAYS] = "一直提醒";
		final NumberPicker picker = new NumberPicker(activity);
		picker.setMinValue(0);
		picker.setMaxValue(MAX_DAYS);
		picker.setDisplayedValues(items);
		picker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner edit field from taking focus, so
		// values change only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(picker);
		Button ok = new Button(activity);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = picker.getValue();
				// Example: picker value 6 gives 提醒7天 with the 7 in red. Value 30 gives the always
				// text with 一直 in red.
				String source = value == MAX_DAYS ? "<font color='#ff0000'>一直</font>提醒"
						: "提醒<font color='#ff0000'>" + (value + 1) + "</font>天";
				target.setText(Html.fromHtml(source));
				dialog.dismiss();
			}
		});
		root.addView(ok);
		dialog.setContentView(root);
		dialog.show();
	}

}
