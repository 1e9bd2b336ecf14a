/*
 * Binds a list of Contact entries to list rows and picks one of three row forms by the contact's
 * trimmed name: an add-entry row, a row that can only call, or a full row that can call and edit.
 * getView reuses rows through a ViewHolder kept as the view tag. Every branch resets the
 * visibility of the views it touches, because a reused row may still show another branch's state.
 * Avatars load through the ImageLoader singleton with options built once in the constructor, and a
 * listener fades an image in only the first time its URI loads. setAdapterData swaps the backing
 * list and redraws.
 */
package com.lorvadex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class CalltelAdapter extends BaseAdapter{
	
	/**
	 * Holds the row being bound by the current getView call; it is reassigned on every call, so it
	 * keeps no state between rows.
	 */
	private ViewHolder vHolder;
    private List<Contact> con_data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept apart from context because startActivityForResult is only available on an Activity.
     */
    private Activity activity;
    
    private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public CalltelAdapter (Context context,List<Contact> con_data,Activity ac){
        this.con_data = con_data;
        this.inflater = LayoutInflater.from(context);
        this.context=context;
        this.activity=ac;
        
        // Loading, empty-URI and failed avatars all show the same drawable. Memory and disk
        // caching let a reused row show its image again without a new fetch. RGB_565 uses two
        // bytes per pixel instead of four, but has no alpha.
        options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_round_head)
				.showImageForEmptyUri(R.drawable.default_round_head)
				.showImageOnFail(R.drawable.default_round_head)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		animateFirstListener = new LoadingListener();
    }
	/**
	 * Stores the caller's list reference rather than a copy, then asks the list to redraw.
	 */
	public void setAdapterData(List<Contact> con_data){
		this.con_data=con_data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount(){
		return con_data.size();
	}

	@Override
	public Object getItem(int position){
		return con_data.get(position);
	}

	/**
	 * Ids are plain positions, so they do not follow a contact when the list is replaced.
	 */
	@Override
	public long getItemId(int position){
		return position;
	}
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and has its children looked up; a reused row gets its holder
		// back from the tag.
		if(convertView==null){
			vHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.contact, null);
			vHolder.contacts_header=(ImageView) convertView.findViewById(R.id.contact_header);
			vHolder.contacts_edit=(ImageView) convertView.findViewById(R.id.contact_edit);
			vHolder.contacts_name=(TextView) convertView.findViewById(R.id.contact_name);
			vHolder.contact_header_add=(ImageView) convertView.findViewById(R.id.contact_header_add);
			convertView.setTag(vHolder);
		}else{
			vHolder=(ViewHolder) convertView.getTag();
		}
		// Because the name is trimmed, padding around the fixed add-entry literal still matches.
		// This branch clears the header background, shows only the add icon and the fixed label,
		// and sets no listener of its own.
		if(con_data.get(position).getName().trim().equals("添加联系人")){
			vHolder.contacts_header.setBackgroundResource(0);
			vHolder.contacts_header.setVisibility(View.GONE);
			vHolder.contact_header_add.setVisibility(View.VISIBLE);
			vHolder.contact_header_add.setBackgroundResource(R.drawable.contact_icon_add);
			vHolder.contacts_name.setText("添加联系人");
			vHolder.contacts_edit.setVisibility(View.GONE);
		}else if(con_data.get(position).getName().trim().equals("优唐宝")){
			vHolder.contacts_edit.setVisibility(View.GONE);
			vHolder.contacts_header.setVisibility(View.VISIBLE);
			vHolder.contact_header_add.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(con_data.get(position).getHeadurl(), vHolder.contacts_header, options, animateFirstListener);
			vHolder.contacts_name.setText(con_data.get(position).getName());
			vHolder.contacts_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured as final, so a tap dials whichever contact is at that
					// index in con_data when the tap happens. ACTION_CALL places the call directly
					// instead of opening the dialer, which needs the CALL_PHONE permission.
					Intent in=new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+con_data.get(position).getTelephone_num()));
					context.startActivity(in);
				}
			});
		}else{
			// An ordinary contact shows both the edit icon and the callable avatar.
			vHolder.contacts_edit.setVisibility(View.VISIBLE);
			vHolder.contacts_header.setVisibility(View.VISIBLE);
			vHolder.contact_header_add.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(con_data.get(position).getHeadurl(), vHolder.contacts_header, options, animateFirstListener);
			vHolder.contacts_name.setText(con_data.get(position).getName());
			// A new listener is set on every bind, so a reused row never acts on the position it
			// showed earlier.
			vHolder.contacts_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The extras carry each contact field plus the row index under "arg0". The
					// result returns to activity with ContactEditActivity.RESULT as its request
					// code.
					Intent intent = new Intent(context,ContactEditActivity.class);
					intent.putExtra("id", con_data.get(position).get_id());
					intent.putExtra("mid", con_data.get(position).getMid());
					intent.putExtra("poto", con_data.get(position).getHeadurl());
					intent.putExtra("name", con_data.get(position).getName());
					intent.putExtra("telphone", con_data.get(position).getTelephone_num());
					intent.putExtra("remark", con_data.get(position).getRemark());
					intent.putExtra("arg0", position);
					activity.startActivityForResult(intent, ContactEditActivity.RESULT);
				}
			});
			vHolder.contacts_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(Intent.ACTION_CALL, Uri.parse("tel://"+con_data.get(position).getTelephone_num()));
					context.startActivity(in);
				}
			});
			
		}
		return convertView;
	}
	class ViewHolder{
		private ImageView contacts_header;
		private ImageView contacts_edit;
		private ImageView contact_header_add;
		private TextView contacts_name;
	}
	private static class LoadingListener extends SimpleImageLoadingListener {

		/**
		 * Static, so all instances of this listener class share it; entries are only ever added,
		 * one per distinct URI that loads.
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
			// A null bitmap gets no animation. The first load of a URI fades in over 500 ms; later
			// loads of the same URI, such as after scrolling back, appear at once.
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
