/*
 * Fades an image in the first time a given URI finishes loading. Later loads of the same URI
 * appear without animation.
 */
package com.lorvadex.sdk.appstore.image;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** 图片第一次显示时淡入 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Static, so every listener instance shares one record of URIs, and synchronized for callbacks
	 * on different threads. No code here removes entries.
	 */
	private static final Set<String> displayed = Collections
			.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URI already present, so only the first successful load fades,
		// over 500 ms. A null bitmap records nothing.
		if (loadedImage != null && displayed.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
