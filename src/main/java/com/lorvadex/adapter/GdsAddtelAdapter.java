/*
 * Binds Contact entries to rows that show avatar, name and number, each with an edit area that
 * opens ContactEditActivity for a result. Every row goes through the same path, with no name-based
 * special rows. Rows are reused through a ViewHolder kept in the view tag. Avatars load through
 * the ImageLoader singleton with options built once, and a listener fades in only the first load
 * of each URI. gds_id is passed unchanged to the edit screen, and setListData swaps the list and
 * redraws.
 */
package com.lorvadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorvadex.R;
import com.lorvadex.activity.ContactEditActivity;
import com.lorvadex.entity.Contact;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GdsAddtelAdapter extends BaseAdapter{

	private ViewHolder vHolder;
	private List<Contact> data_list;
	private Context context;
	private Activity activity;
	private RelativeLayout edit;
	/**
	 * Passed to the edit screen as the "gds_temp" extra on every edit tap.
	 */
	private String gds_id;
	
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public GdsAddtelAdapter(Context context,Activity activity,List<Contact> data_list,String gds_id){
		this.context=context;
		this.activity=activity;
		this.gds_id=gds_id;
		this.data_list=data_list;
		
		// One drawable stands for loading, empty-URI and failed avatars. Memory and disk caching
		// let reused rows redisplay without a refetch, and RGB_565 halves the bytes per pixel but
		// drops alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_round_head)
				.showImageForEmptyUri(R.drawable.default_round_head)
				.showImageOnFail(R.drawable.default_round_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new LoadingListener();
	}
	
	@Override
	public int getCount(){
		return data_list.size();
	}

	/**
	 * Keeps the caller's list reference, not a copy, and triggers a redraw.
	 */
	public void setListData(List<Contact> data_list){
		this.data_list=data_list;
		this.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position){
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position){
		// Ids are positions, so they do not stay with a contact when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// Only a new row is inflated; a reused row gets its holder back from the tag.
		if(convertView==null){
			vHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.addtelitem, null);
			vHolder.header=(ImageView) convertView.findViewById(R.id.header);
			vHolder.name=(TextView) convertView.findViewById(R.id.name);
			vHolder.telp_num=(TextView) convertView.findViewById(R.id.number);
			vHolder.edit=(RelativeLayout) convertView.findViewById(R.id.edit);
			convertView.setTag(vHolder);
		}else{
			vHolder=(ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(data_list.get(position).getHeadurl(), vHolder.header, options, animateFirstListener);
		vHolder.name.setText(data_list.get(position).getName());
		vHolder.telp_num.setText(data_list.get(position).getTelephone_num());
		// The listener is replaced on each bind, so a reused row edits the contact at its current
		// position.
		vHolder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extras hold each contact field, the row index as "arg0" and gds_id as
				// "gds_temp". The result returns to activity under ContactEditActivity.RESULT.
				Intent intent = new Intent(context,ContactEditActivity.class);
				intent.putExtra("id", data_list.get(position).get_id());
				intent.putExtra("mid", data_list.get(position).getMid());
				intent.putExtra("poto", data_list.get(position).getHeadurl());
				intent.putExtra("name", data_list.get(position).getName());
				intent.putExtra("telphone", data_list.get(position).getTelephone_num());
				intent.putExtra("remark", data_list.get(position).getRemark());
				intent.putExtra("arg0", position);
				intent.putExtra("gds_temp", gds_id);
				activity.startActivityForResult(intent, ContactEditActivity.RESULT);
			}
		});
		return convertView;
	}

	class ViewHolder{
		private ImageView header;
		private TextView name;
		private TextView telp_num;
		private RelativeLayout edit;
	}
	private static class LoadingListener extends SimpleImageLoadingListener {

		/**
		 * Static and shared by all instances of this listener class; it only grows, one entry per
		 * distinct URI that loads.
		 */
		private static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped. The first load of a URI fades in over 500 ms, and repeats
			// of that URI appear without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
