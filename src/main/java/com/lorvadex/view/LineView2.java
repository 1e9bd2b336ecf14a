/*
 * Draws five dashed black vertical lines at 10 to 14 times the kaka_40_dip dimension, starting at
 * the multiple after the last one LineView1 draws. Each line runs from y 1 down to the fixed
 * kaka_370_dip depth.
 */
package com.lorvadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.lorvadex.R;

public class LineView2 extends View {
	/**
	 * Sets where the lines end; it does not follow the view's measured height.
	 */
	private int CHARTH = (int) getResources().getDimension(R.dimen.kaka_370_dip);

	public LineView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineView2(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path1 = new Path();
		// Dashes are 2 pixels on and 2 pixels off, with the pattern shifted by 1 pixel.
		PathEffect effects1 = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		Paint paint1 = new Paint();
		paint1.setColor(Color.BLACK);
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setAntiAlias(false);

		paint1.setPathEffect(effects1);
		// Covers multiples 10 through 14 of the column width. The path keeps every line, so each
		// drawPath call also redraws the earlier lines.
		for (int i = 10; i < 15; i++) {
			path1.moveTo(
					i * getResources().getDimension(R.dimen.kaka_40_dip), 1);
			path1.lineTo(
					i * getResources().getDimension(R.dimen.kaka_40_dip),
					CHARTH);
			canvas.drawPath(path1, paint1);
		}
	}

}
