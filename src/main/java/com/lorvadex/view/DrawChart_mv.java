/*
 * Draws 32 dashed black vertical lines, 60 pixels apart from x 0 to x 1860, each running from y 1
 * to the view's full height. It then lets the base View draw over them.
 */
package com.lorvadex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class DrawChart_mv extends View {

	private int sroke_width = 1;

	public DrawChart_mv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawChart_mv(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		Path path1 = new Path();
		// Dashes are 2 pixels on and 2 pixels off, with the pattern shifted by 1 pixel.
		PathEffect effects1 = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		Paint paint1 = new Paint();
		paint1.setColor(Color.BLACK);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(false);

		paint1.setPathEffect(effects1);
		// The bound is inclusive, which gives 32 lines. Every line goes into the same path, so
		// each drawPath call also redraws all earlier lines.
		for (int i = 0; i <= 31; i++) {
			path1.moveTo(i * 60, 1);
			path1.lineTo(i * 60, this.getHeight());

			canvas.drawPath(path1, paint1);
		}

		super.onDraw(canvas);
	}

}
