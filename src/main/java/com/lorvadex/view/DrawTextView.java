/*
 * TextView that paints a 5 dp line along its top edge and 1 dp grey lines along its right and
 * bottom edges, then draws its text over them.
 */
package com.lorvadex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvadex.util.DataTools;

@SuppressLint("DrawAllocation")
public class DrawTextView extends TextView {

	private int sroke_width = 1;

	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawTextView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setColor(0xfffdd000); // / 设置画笔颜色.
		paint.setStrokeWidth(DataTools.dip2px(getContext(), 5));
		// The top line is drawn first. The same paint is then switched to a grey colour and a 1 dp
		// stroke for the right and bottom edges.
		canvas.drawLine(0, 0, getWidth(), 0, paint);

		paint.setColor(0xffb5bbc4);
		paint.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);

		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);

		// Called last so the text is painted over the lines.
		super.onDraw(canvas);
	}

}
