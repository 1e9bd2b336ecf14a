/*
 * Keeps process-wide static state: a network-request flag, a float wid, a developer-mode constant,
 * and getWid, which reads one dimension resource as pixels.
 */
package com.lorvadex.contants;

import android.content.Context;

import com.lorvadex.R;

public class YtbContants {

	public static boolean isRequestNet = false;
	
    public static float wid = 0;

    public static float getWid(Context context) {
        return context.getResources().getDimension(R.dimen.kaka_40_dip);
    }

    public static class Config {
        public final static boolean DEVELOPER_MODE = false;
    }

}
