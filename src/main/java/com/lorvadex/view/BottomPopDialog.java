/*
 * Both public methods go through build. build creates a dialog only when none is passed, then sets
 * the content and pins the window to the bottom at full width. getDialog2 also makes the window
 * resize for the keyboard.
 */
package com.lorvadex.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialogs that sit at the bottom of the screen, full width, around a given content view. An
 * existing dialog passed as old is reused with the new content.
 */
public class BottomPopDialog {

	public static Dialog getDialog(Activity activity, View content, Dialog old) {
		return build(activity, content, old);
	}

	/**
	 * Same as getDialog, for content with an input field: the window resizes above the keyboard.
	 */
	public static Dialog getDialog2(Activity activity, View content, Dialog old) {
		Dialog dialog = build(activity, content, old);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return dialog;
	}

	private static Dialog build(Activity activity, View content, Dialog old) {
		// Title removal and outside-touch cancel are applied only to a new dialog, because
		// requestWindowFeature must precede setContentView. A reused dialog keeps the settings it
		// got when first built.
		Dialog dialog = old;
		if (dialog == null) {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		// Gravity and size are set on every call, after the content, so a reused dialog is put
		// back at the bottom, full width and content height.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

}
