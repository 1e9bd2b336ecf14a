/*
 * A TextView that paints a thick 5 dp line along its top edge and 1 dp gray lines on its right and
 * bottom edges, then draws its text on top through super.onDraw.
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
public class TextView4 extends TextView {

	private int sroke_width = 1;

	public TextView4(Context context) {
		super(context);
	}

	public TextView4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//=====================================顶部粗线
		Paint p = new Paint();
		p.setColor(0xffff3d3d);
		p.setStrokeWidth(DataTools.dip2px(getContext(), 5));
		// The top line is centred on y = 0, so only its lower half lies inside the view's bounds.
		canvas.drawLine(0, 0, getWidth(), 0, p);

		// ==========================================右边框和下边框
		p.setColor(0xffb5bbc4);
		// Width must be reset too, since the same Paint still carries the 5 dp stroke from the top
		// line.
		p.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), p);
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);

		super.onDraw(canvas);
	}

}
