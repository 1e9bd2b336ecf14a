// Stand-in for Umeng social (no registry serves it): the QZone sign-in handler (local only).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		// The activity and keys are ignored here; the real handler uses them to sign in to QZone
		// through QQ.
		super(7702);
	}
}
