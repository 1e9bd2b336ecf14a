/*
 * Adds no behaviour to Gallery; the two-argument constructor is the one that layout inflation
 * calls.
 */
package com.lorvadex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The big-image gallery, declared in the bigimg layout.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
