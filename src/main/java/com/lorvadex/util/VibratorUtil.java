/*
 * Starts a looping vibration and returns the Vibrator, which the caller must keep and pass to
 * stopVibrator to end it.
 */
package com.lorvadex.util;

import android.content.Context;
import android.os.Vibrator;

/** 提醒振动：循环振动直到 stopVibrator */
public class VibratorUtil {

	public Vibrator showVibrator(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern: wait 500 ms, buzz 1000 ms, wait 500 ms, buzz 1000 ms; repeat index 0 loops it
		// from the start.
		vibrator.vibrate(new long[] { 500, 1000, 500, 1000 }, 0);
		return vibrator;
	}

	public void stopVibrator(Vibrator vibrator) {
		vibrator.cancel();
	}
}
