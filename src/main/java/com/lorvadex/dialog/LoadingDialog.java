/*
 * Shows an indeterminate spinner beside a message in a dialog with no title. Callers show it and
 * dismiss it around the work.
 */
package com.lorvadex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a message, for work the user waits on.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside taps don't close it, but back still can, because cancelable is left at its
		// default.
		setCanceledOnTouchOutside(false);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(40, 40, 40, 40);
		root.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setTextSize(16);
		text.setPadding(30, 0, 0, 0);
		text.setText(msg);
		root.addView(text);
		setContentView(root);
	}

}
