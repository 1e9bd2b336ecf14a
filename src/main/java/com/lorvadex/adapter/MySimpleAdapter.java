/*
 * Supplies drawable resource ids to a Gallery, scaling each image to fit inside its item without
 * cropping.
 */
package com.lorvadex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * One ImageView per drawable id, for a Gallery.
 */
public class MySimpleAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> list;

	public MySimpleAdapter(Context context, List<Integer> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused; the scale type and layout params are set again each time, so
		// params changed on a recycled view go back to filling the parent.
		ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		// Each list entry must be a drawable resource id.
		iv.setImageResource(list.get(position));
		return iv;
	}

}
