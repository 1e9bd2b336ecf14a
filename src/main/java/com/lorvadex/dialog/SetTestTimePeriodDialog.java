/*
 * Presents three image options from the set_test_time_period layout, tagged 1, 2 and 3, and places
 * the window at the given gravity, which is bottom by default. The constructor preselects the
 * option matching curindex. A tap marks the tapped option and reports its tag through setDate. It
 * then locks all three options and closes the dialog half a second later from a background thread.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvadex.R;

public abstract class SetTestTimePeriodDialog extends Dialog {

	/**
	 * Kept when the constructor's gravity argument is zero or negative.
	 */
	private int gravity = Gravity.BOTTOM;
	private View selectedView;
	private ImageView dinner;
	private ImageView lunch;
	private ImageView breakfast;
	private Activity activity;

	public SetTestTimePeriodDialog(Activity context, final int curindex,
			int gravity) {
		super(context);
		this.activity = context;
		if (gravity > 0) {
			this.gravity = gravity;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.set_test_time_period);
		init(curindex);

	}

	private void init(final int curindex) {
		breakfast = (ImageView) findViewById(R.id.breakfast);
		lunch = (ImageView) findViewById(R.id.lunch);
		dinner = (ImageView) findViewById(R.id.dinner);
		breakfast.setTag(1);
		lunch.setTag(2);
		dinner.setTag(3);

		// Any curindex other than 1, 2 or 3 preselects nothing; for example, 0 shows all three
		// options unselected.
		if (curindex == 1) {
			breakfast.setSelected(true);
			selectedView = breakfast;
		} else if (curindex == 2) {
			lunch.setSelected(true);
			selectedView = lunch;
		} else if (curindex == 3) {
			dinner.setSelected(true);
			selectedView = dinner;
		}
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;
		params.x = -1;
		window.setAttributes(params);
		// Each option gets its own listener instance, but all of them share selectedView through
		// the enclosing dialog.
		lunch.setOnClickListener(getOnClickListener());
		dinner.setOnClickListener(getOnClickListener());
		breakfast.setOnClickListener(getOnClickListener());
	}

	private View.OnClickListener getOnClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Disabling all three options first means a second tap during the 500 ms wait
				// cannot report another period.
				breakfast.setEnabled(false);
				lunch.setEnabled(false);
				dinner.setEnabled(false);
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				v.setSelected(true);
				selectedView = v;
				// The tag is the Integer set in init, so a tap on lunch passes 2.
				setDate((Integer) selectedView.getTag());
				// close shortly after so the selection stays visible
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						SystemClock.sleep(500);
						dismiss();
					}
				}).start();
				
			}
		};
	}

	/**
	 * Receives 1, 2 or 3 for the tapped option and is called before the dialog closes.
	 */
	public abstract void setDate(int period);

}
