/*
 * A TextView that paints a border and an optional marker beneath its text, in one of three styles
 * picked through changeDraw(). Each onDraw draws its shapes first and calls super.onDraw last, so
 * the text lies on top. onReDraw creates its Handler on the calling thread, then posts
 * concreteUpdateUI and invalidate() back to it from a new thread, so both run on the caller's
 * thread, which must have a Looper.
 */
package com.lorvadex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvadex.util.DataTools;

@SuppressLint("DrawAllocation")
public class MyTextView extends TextView {

	/**
	 * isNullocc为0:只画右边框和下边框
	 * isNullocc为1:另加一条对角线
	 * isNullocc为2:另在左上角画实心三角形
	 */
	
	private	int isNullocc = 0;
	
	public MyTextView(Context context) {
		super(context);
	}

	public void onReDraw(final Canvas canvas) {

		final Handler handler = new Handler();

		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						concreteUpdateUI(canvas);
						invalidate();
					}
				});

			}
		}).start();

	}

    @SuppressLint("WrongCall")
	public void concreteUpdateUI(Canvas canvas) {
	}

	public MyTextView(Context context, AttributeSet attrs) {		
		super(context, attrs);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		
		Paint p = new Paint();		
		// Any isNullocc other than 0, 1 or 2 draws nothing of its own, leaving only the text.
		if(isNullocc == 0){
		p.setColor(0xffb5bbc4);
		p.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		// 右边框
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), p);
		// 下边框
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);
		}else if(isNullocc == 1){
		p.setColor(0xffb5bbc4);
		p.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		// 右边框
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), p);
		// 下边框
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);
		
		// Only the colour changes, so the diagonal keeps the 1 dp stroke set above.
		p.setColor(0xffdcdcdc);
		// 从左下角画到右上角
		canvas.drawLine( 0, getHeight(), getWidth(), 0, p);
		}else if(isNullocc == 2){
		p.setColor(0xffb5bbc4);
		p.setStrokeWidth(DataTools.dip2px(getContext(), 1));
		// 右边框
		canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), p);
		// 下边框
		canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);
		
		p.setColor(0xff17e1e8);
		p.setStyle(Paint.Style.FILL);
		Path path = new Path();		
		path.moveTo(0, 0);  
		// The triangle's two legs run 13 dp along the left and top edges and meet at the corner
		// (0, 0).
		path.lineTo(0, DataTools.dip2px(getContext(), 13)); 
		path.lineTo(DataTools.dip2px(getContext(), 13), 0);
	    path.lineTo(0, 0); 
	    canvas.drawPath(path, p);
		}
		super.onDraw(canvas);
	}
	//设置绘制样式，下次绘制时生效
	 public void changeDraw(int id){
		 isNullocc = id;
		
	 }
	 

}
