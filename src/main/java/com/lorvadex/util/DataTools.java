/*
 * Two stateless helpers: a phone-number pattern check, and a dp-to-pixel conversion that uses the
 * display density.
 */
package com.lorvadex.util;

import android.content.Context;

public class DataTools {

	/** 11 位手机号，1[3-9] 开头 */
	public static boolean isMobileNumber(String mobiles) {
		// Needs exactly 11 digits, starting with 1 and then 3-9; null or a 10-digit string returns
		// false.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
