/*
 * Asks for a number in an edit field from the set_value layout. On save it parses the text as a
 * double and passes it to setDate before closing. Input that cannot be parsed shows a toast and
 * keeps the dialog open.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lorvadex.R;
import com.lorvadex.util.MyToast;

public abstract class SetValueDialog extends Dialog {

	private Activity context;
	private Button save;
	private EditText num;

	public SetValueDialog(Activity context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.set_value);
		setCanceledOnTouchOutside(false);
		init();
	}

	private void init() {
		save = (Button) findViewById(R.id.save);
		num = (EditText) findViewById(R.id.num);

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				double value = 0;
				try {
					// Whitespace is trimmed first, so " 5.6 " gives 5.6. An empty field throws and
					// takes the toast path.
					value = Double.parseDouble(num.getText().toString().trim()); 
				} catch (Exception e) {
					MyToast.showToast(context, "请输入正确的血糖值");
					return;
				}
				setDate(value);
				dismiss();
			}
		});

	}

	/**
	 * Receives the parsed value and is reached only after parsing succeeds.
	 */
	public abstract void setDate(double value);

}
