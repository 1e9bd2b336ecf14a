/*
 * Asks whether to save modified data, with two equal-width buttons. Each button closes the dialog
 * and then calls its own abstract hook, so one press runs exactly one of saveData or noSaveData.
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
 * "Save changes?" prompt. The dialog closes first, then saveData or noSaveData runs; callers
 * navigate themselves.
 */
public abstract class SaveDialog extends Dialog {

	/**
	 * Cancelable keeps its default, so back closes the dialog without calling either hook.
	 */
	public SaveDialog(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		TextView msg = new TextView(context);
		msg.setTextSize(18);
		msg.setText("数据已修改，是否保存？");
		root.addView(msg);
		LinearLayout row = new LinearLayout(context);
		Button save = new Button(context);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss runs before the hook, which may start navigation; the returned int is
				// ignored.
				dismiss();
				saveData();
			}
		});
		Button noSave = new Button(context);
		noSave.setText("不保存");
		noSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				noSaveData();
			}
		});
		// Width 0 with weight 1 gives each button half the row.
		row.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(noSave, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(row);
		setContentView(root);
	}

	public abstract int saveData();

	public abstract int noSaveData();

}
