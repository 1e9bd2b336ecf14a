/*
 * Draws up to three items from a WheelAdapter, each in a third of the view's height, with the
 * current item in black between grey neighbours. A touch tells the scroll listeners on down; on
 * release it steps once toward the touched half and tells them again. Every real change of the
 * current item goes to the change listeners with the old and new index.
 */
package com.lorvadex.datapicker.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple wheel picker: shows the current item between its neighbours. A touch on the upper half
 * steps back one item, on the lower half forward one.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range or unchanged indexes are ignored without an event, so stepping past either
		// end does nothing; for example, at item 0 a tap on the upper half stays at 0.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// getHeight() / 2 uses integer division, so with a height of 151 the split falls at y
			// 75.
			setCurrentItem(currentItem + (event.getY() < getHeight() / 2 ? -1 : 1));
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		// Returning true keeps the rest of the gesture coming here, so ACTION_UP arrives.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float row = getHeight() / 3f;
		for (int i = -1; i <= 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Centres the text in row i+1; ascent is negative, so subtracting half of descent plus
			// ascent moves the baseline down from the row's middle, which is y 75 for i = 0 with
			// rows of 50.
			float y = row * (i + 1) + row / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

}
