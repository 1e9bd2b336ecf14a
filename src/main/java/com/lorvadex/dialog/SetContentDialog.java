/*
 * Lets the user edit a reminder's text in one EditText filled with the given text. Confirm hands
 * the trimmed text to setDate and then closes the dialog.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Editor for a reminder's text. The confirm button passes the edited text to setDate. type is
 * "1" for the user's own reminders and "2" for a ward's; the editor is the same for both.
 */
public abstract class SetContentDialog extends Dialog {

	/**
	 * A field so the confirm listener reads what has been typed at click time, not the initial
	 * text.
	 */
	private EditText edit;

	public SetContentDialog(Activity context, String text, String type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		TextView title = new TextView(context);
		title.setTextSize(18);
		title.setText("提醒内容");
		root.addView(title);
		edit = new EditText(context);
		// A null text shows an empty field.
		edit.setText(text);
		root.addView(edit);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim removes surrounding whitespace, so input of only spaces reaches setDate as
				// an empty string; setDate never receives null here.
				setDate(edit.getText().toString().trim());
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

	public abstract void setDate(String content);

}
