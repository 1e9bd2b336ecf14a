/*
 * Lazily creates one shared instance that holds a Umeng social service; openShare sets the image
 * on that service and then opens the share panel over the given activity.
 */
package com.lorvadex.util;

import android.app.Activity;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * Opens the Umeng share panel for an image (a screenshot).
 */
public class ShareFunc {

	private static ShareFunc instance;
	private UMSocialService mController;

	private ShareFunc() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	}

	public static ShareFunc getInstance() {
		if (instance == null) {
			instance = new ShareFunc();
		}
		return instance;
	}

	public void openShare(Activity activity, UMImage image) {
		// The service is shared, so this image replaces the one set by any earlier call.
		mController.setShareImage(image);
		mController.openShare(activity, false);
	}

}
