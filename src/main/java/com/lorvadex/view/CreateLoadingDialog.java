/*
 * Builds an unshown, title-less dialog with a spinner above a 16sp message in a centred vertical
 * layout. Touching outside does not close it.
 */
package com.lorvadex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a spinner dialog with a message; callers show and dismiss it.
 */
public class CreateLoadingDialog {

	public static Dialog createLoadingDialog1(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		// The 40 is in raw pixels, not scaled by density, so the margin looks smaller on denser
		// screens.
		root.setPadding(40, 40, 40, 40);
		root.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextSize(16);
		text.setText(msg);
		root.addView(text);
		dialog.setContentView(root);
		return dialog;
	}

}
