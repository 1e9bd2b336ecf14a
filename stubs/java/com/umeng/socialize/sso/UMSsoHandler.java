// Stand-in for Umeng social (no registry serves it): a sign-in handler; there is no sign-in service here, so a result is only logged.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.addHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// The real handler passes this result to the platform's SDK to finish the sign-in.
		Log.i("UMSsoHandler", getClass().getSimpleName() + " sign-in result " + resultCode + " for " + requestCode);
	}
}
