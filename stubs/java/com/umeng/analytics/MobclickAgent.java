// Stand-in for Umeng analytics (no registry serves it): a tracking service; here every call does nothing and nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * The real agent starts timing a session here and reports it to Umeng later; this one ignores
	 * the context.
	 */
	public static void onResume(Context context) {
		// tracking only: nothing to do, nothing leaves the device
	}

	public static void onPause(Context context) {
		// tracking only: nothing to do, nothing leaves the device
	}

	public static void onPageStart(String page) {
		// tracking only: nothing to do, nothing leaves the device
	}

	public static void onPageEnd(String page) {
		// tracking only: nothing to do, nothing leaves the device
	}
}
