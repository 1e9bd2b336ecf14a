/*
 * Builds each news row in code: a padded horizontal LinearLayout holding an 80 by 60 dp image and
 * a 16 sp title. Rows are reused through a holder kept in the view tag. Images come asynchronously
 * from the shared ImageLoader, which the application sets up at startup before any row is shown.
 */
package com.lorvadex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.entity.Tangsq;
import com.lorvadex.util.DataTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * News rows: the article image (loaded through UIL) and its title.
 */
public class TangsqAdapter extends BaseAdapter {

	private List<Tangsq> list;
	private Context context;
	private DisplayImageOptions options;

	public TangsqAdapter(List<Tangsq> list, Context context) {
		this.list = list;
		this.context = context;
		// All rows share one options object: the default picture shows while loading, for an empty
		// URL and on failure, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tsqdefault)
				.showImageForEmptyUri(R.drawable.tsqdefault)
				.showImageOnFail(R.drawable.tsqdefault)
				.cacheInMemory(true).cacheOnDisk(true).build();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = DataTools.dip2px(context, 8f);
			row.setPadding(pad, pad, pad, pad);
			holder.img = new ImageView(context);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.img, new LinearLayout.LayoutParams(DataTools.dip2px(context, 80f),
					DataTools.dip2px(context, 60f)));
			holder.title = new TextView(context);
			holder.title.setTextSize(16);
			holder.title.setPadding(pad, 0, 0, 0);
			row.addView(holder.title);
			row.setTag(holder);
			convertView = row;
		} else {
			// A recycled row already holds its views, so only the text and image change below.
			holder = (ViewHolder) convertView.getTag();
		}
		Tangsq item = list.get(position);
		holder.title.setText(item.getTitle());
		// Called on every bind, recycled rows included, so each row asks for its own item's URL.
		ImageLoader.getInstance().displayImage(item.getImg(), holder.img, options);
		return convertView;
	}

	/**
	 * Holds the two child views so binding needs no lookups.
	 */
	private static class ViewHolder {
		ImageView img;
		TextView title;
	}

}
