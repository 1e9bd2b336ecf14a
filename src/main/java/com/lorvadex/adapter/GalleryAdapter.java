/*
 * Serves a list of bitmaps to a Gallery, one view per position, with each image scaled to fit
 * inside the item without cropping.
 */
package com.lorvadex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * One full-size ImageView per bitmap. Items carry Gallery.LayoutParams, which the zoom code
 * replaces.
 */
public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> list;

	public GalleryAdapter(Context context, List<Bitmap> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is never reused, so layout params
		// changed on an earlier view never carry over to a later one.
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		iv.setImageBitmap(list.get(position));
		return iv;
	}

}
