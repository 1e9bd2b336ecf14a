/*
 * Builds a message dialog that shows the current code from DataUtil, plus a confirm button.
 * Confirming posts a message with what 11 and the tip text to the caller's handler, then closes
 * the dialog.
 */
package com.lorvadex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvadex.util.DataUtil;

/**
 * Shown after the meter read a code card. It shows the stored code; confirming tells the test
 * screen's handler that the meter is ready for a strip (what 11).
 */
public class DateDialog5 extends Dialog {

	public DateDialog5(Activity context, final Handler handler) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside do nothing. Only the confirm button notifies the handler; back still closes
		// the dialog without sending a message.
		setCanceledOnTouchOutside(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(40, 40, 40, 20);
		TextView msg = new TextView(context);
		msg.setTextSize(18);
		// The code is read once here, so the text does not follow a later change to the stored
		// code.
		msg.setText("代码设置成功，当前代码数" + DataUtil.getCode(context) + "\n请插入试纸条");
		root.addView(msg);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler only acts on text that differs from the current title.
				Message m = handler.obtainMessage();
				m.what = 11;
				m.obj = "Tips:请插入试纸条";
				// The message comes from obtainMessage, so it already targets this handler;
				// sendMessage queues it rather than handling it inline.
				handler.sendMessage(m);
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
	}

}
