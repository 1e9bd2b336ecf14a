/*
 * Shows a title-less, transparent-backed dialog from the set_name layout in which the user picks
 * one of two option rows and confirms with a save button. Each row carries its label string as a
 * view tag. Clicking a row moves the selected state onto it, and save passes that tag to the
 * subclass through setDate and then closes.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvadex.R;
import com.lorvadex.util.MyToast;

public abstract class SetNameDialog extends Dialog {

	private Activity context;
	private Button save;
	private LinearLayout audio;
	private LinearLayout otg;

	public SetNameDialog(Activity context) {
		super(context);
		this.context = context;
		// The title feature must be requested before setContentView, because Android rejects
		// feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.set_name);
		// Outside touches do not close the dialog, so it normally ends through save. The back key
		// can still cancel it, since cancelable is left at its default.
		setCanceledOnTouchOutside(false);
		init();
	}

	/**
	 * Null until the first row click, and save will not finish while it is null.
	 */
	private LinearLayout selectedView;

	private void init() {
		save = (Button) findViewById(R.id.save);
		audio = (LinearLayout) findViewById(R.id.audio);
		otg = (LinearLayout) findViewById(R.id.otg);
		// These tags are the exact strings passed to setDate, so editing them changes what
		// subclasses receive.
		audio.setTag("音频仪器");
		otg.setTag("OTG仪器");

		audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the previous row first keeps at most one row shown as selected.
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				selectedView = audio;
				selectedView.setSelected(true);
			}
		});
		otg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (selectedView != null) {
					selectedView.setSelected(false);
				}
				selectedView = otg;
				selectedView.setSelected(true);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With nothing picked, a toast asks for a device name and the dialog stays open.
				if (selectedView == null) {
					MyToast.showToast(context, "请选择设备名称");
				} else {
					setDate((String) selectedView.getTag());
					dismiss();
				}
			}
		});

	}

	public abstract void setDate(String name);

}
