/*
 * Draws a 1 dp gray line along the top and bottom edges of the view, with the dp width converted
 * to pixels by DataTools.dip2px.
 */
package com.lorvadex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvadex.util.DataTools;

public class MyLinesView  extends View {

	public MyLinesView(Context context) {
		super(context);
	}
	
	public MyLinesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 顶部分隔线
		Paint paint = new Paint();
		paint.setColor(0xffb5bbc4);
		paint.setStrokeWidth(DataTools.dip2px(getContext(), 1));		
		// Both lines lie on the view's outer edges, y = 0 and y = getHeight(), so each stroke is
		// centred on the boundary.
		canvas.drawLine(0, 0, getWidth(), 0, paint);
		// 底部分隔线
		paint.setColor(0xffb5bbc4);
		paint.setStrokeWidth(DataTools.dip2px(getContext(), 1));		
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
		
		super.onDraw(canvas);
	}
	
	
}
