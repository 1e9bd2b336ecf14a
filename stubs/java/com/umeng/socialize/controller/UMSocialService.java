// Stand-in for Umeng social (no registry serves it): the share panel is a local "分享" dialog showing the text and image; nothing leaves the device.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ImageView;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	/** The image of the last share opened, so the share can be checked. */
	public static UMImage lastShared;

	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private UMImage image;
	private String webSite;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setAppWebSite(String webSite) {
		this.webSite = webSite;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * forceLogin is ignored here; the real service offers a panel of platforms, posts through the
	 * one picked, and signs in first when forceLogin is set.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		lastShared = image;
		String text = (content == null ? "" : content) + (webSite == null ? "" : "\n" + webSite);
		AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("分享").setMessage(text)
				.setPositiveButton("确定", null);
		if (image != null && image.getBitmap() != null) {
			ImageView iv = new ImageView(activity);
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(image.getBitmap());
			b.setView(iv);
		}
		b.show();
	}
}
