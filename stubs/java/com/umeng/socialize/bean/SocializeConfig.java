// Stand-in for Umeng social (no registry serves it): the sign-in handlers added with addToSocialSDK, looked up by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {
	private static final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

	public static synchronized void addHandler(UMSsoHandler handler) {
		handlers.remove(handler);
		handlers.add(handler);
	}

	/** The handler added for this request code, or null when the result is not a sign-in's. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : handlers) {
			if (h.getRequestCode() == requestCode) {
				return h;
			}
		}
		return null;
	}
}
