/*
 * Builds a title-less dialog in code, a DatePicker above a confirm button; subclasses get the
 * picked day through setDate, which runs before the dialog closes.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Date picker. The confirm button reports the picked day as "yyyy-MM-dd" through setDate.
 */
public abstract class DateDialog1 extends Dialog {

	private DatePicker picker;

	public DateDialog1(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		picker = new DatePicker(context);
		root.addView(picker);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DatePicker months start at 0.
				setDate(String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(),
						picker.getMonth() + 1, picker.getDayOfMonth()));
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	/**
	 * Receives a zero-padded string; for example, month index 0 and day 9 end in "-01-09".
	 */
	public abstract void setDate(String date);

}
