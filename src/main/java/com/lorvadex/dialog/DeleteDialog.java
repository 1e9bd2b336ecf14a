/*
 * Shows a delete confirmation with equal-width delete and cancel buttons. Delete closes the dialog
 * and then calls the subclass's saveData. Cancel only closes it, so no hook runs.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "Delete?" confirmation. The delete button runs saveData, then the dialog closes.
 */
public abstract class DeleteDialog extends Dialog {

	public DeleteDialog(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		TextView msg = new TextView(context);
		msg.setTextSize(18);
		msg.setText("确定要删除吗？");
		root.addView(msg);
		LinearLayout row = new LinearLayout(context);
		Button ok = new Button(context);
		ok.setText("删除");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss comes first, so the dialog is already closing when saveData does its
				// work; the int that saveData returns is ignored.
				dismiss();
				saveData();
			}
		});
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row evenly, whatever the label lengths.
		row.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(row);
		setContentView(root);
	}

	/**
	 * Called only from the delete button; this class never reads its return value.
	 */
	public abstract int saveData();

}
