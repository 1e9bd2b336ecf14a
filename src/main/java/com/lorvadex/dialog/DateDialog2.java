/*
 * Shows a 24-hour TimePicker above a confirm button in a dialog with no title. Subclasses get the
 * chosen time as a zero-padded "HH:mm" string through setDate, and then the dialog closes.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 24-hour time picker. The confirm button reports the time as "HH:mm" through setDate.
 */
public abstract class DateDialog2 extends Dialog {

	/**
	 * Kept as a field so the confirm listener reads the hour and minute at click time, not when
	 * the dialog is built.
	 */
	private TimePicker picker;

	public DateDialog2(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		picker = new TimePicker(context);
		picker.setIs24HourView(true);
		root.addView(picker);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// %02d pads both parts, so hour 7 and minute 5 become "07:05". setDate runs before
				// dismiss.
				setDate(String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute()));
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	public abstract void setDate(String date);

}
