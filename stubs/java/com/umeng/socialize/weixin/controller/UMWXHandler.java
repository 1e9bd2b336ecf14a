// Stand-in for Umeng social (no registry serves it): the WeChat handler, for friends or the circle (local only).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(7703);
	}

	public void setToCircle(boolean toCircle) {
		// toCircle is only stored here; the real handler sends shares to the WeChat friends'
		// circle when it is true.
		this.toCircle = toCircle;
	}
}
