/*
 * Reports keyboard changes from onSizeChanged to a single listener. No state is kept besides the
 * listener, so each large resize is judged on its own old and new height.
 */
package com.lorvadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical layout that reports the soft keyboard: when its height shrinks by a lot the keyboard
 * is taken as shown (-3), when it grows back by a lot as hidden (-2). Needs a resizing window.
 */
public class InputMethodLayout extends LinearLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	/**
	 * Only one listener is held; setting another replaces it, and null stops reporting.
	 */
	private onKeyboardsChangeListener listener;

	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is no keyboard change.
		if (listener == null || oldh == 0) {
			return;
		}
		// The threshold is 100 dp in pixels. At density 2 it is 200 px, so a drop from 1200 to 700
		// reports SHOW, while a 150 px change reports nothing.
		int limit = (int) (100 * getResources().getDisplayMetrics().density);
		if (oldh - h > limit) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > limit) {
			listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}

	public interface onKeyboardsChangeListener {
		void onKeyBoardStateChange(int state);
	}

}
