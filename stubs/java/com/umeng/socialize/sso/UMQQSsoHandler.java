// Stand-in for Umeng social (no registry serves it): the QQ sign-in handler (local only).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		// The activity and keys are ignored here; the real handler uses them to sign in through
		// QQ.
		super(7701);
	}
}
