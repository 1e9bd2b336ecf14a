/*
 * Binds Login entries to rows. An entry whose nickname exactly equals the fixed add-entry literal
 * shows only a label and an image. Any other entry shows account, nickname and sn, plus a radio
 * image that is on only when its user id equals mid. setData replaces the list and mid together,
 * so the selection mark moves on the next redraw. No click handling is set here.
 */
package com.lorvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvadex.R;
import com.lorvadex.entity.Login;

import java.util.List;

public class GuardsAdapter extends BaseAdapter {
	private ViewHolder vHolder;
	/**
	 * Id of the selected user, compared against each entry's getUserId to choose the radio
	 * drawable.
	 */
	private String mid;
	private List<Login> list;
	private Context context;

	public GuardsAdapter(List<Login> list, Context ct, String mid) {
		this.list = list;
		this.context = ct;
		this.mid = mid;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a reused row gets its holder back from the tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.guards_item, null);
			vHolder.account = (TextView) convertView.findViewById(R.id.account);
			vHolder.name = (TextView) convertView.findViewById(R.id.name);
			vHolder.sn = (TextView) convertView.findViewById(R.id.sn);
			vHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			vHolder.img = (ImageView) convertView.findViewById(R.id.img);
			vHolder.radio = (ImageView) convertView.findViewById(R.id.radio);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// An exact match, not trimmed. Both branches set the visibility of all six views, because
		// a reused row may come from the other branch.
		if (list.get(position).getNickname().equals("添加被监护者")) {
			vHolder.tv.setVisibility(View.VISIBLE);
			vHolder.img.setVisibility(View.VISIBLE);
			vHolder.account.setVisibility(View.GONE);
			vHolder.name.setVisibility(View.GONE);
			vHolder.sn.setVisibility(View.GONE);
			vHolder.radio.setVisibility(View.GONE);
		} else {
			vHolder.tv.setVisibility(View.GONE);
			vHolder.img.setVisibility(View.GONE);
			vHolder.radio.setVisibility(View.VISIBLE);
			vHolder.account.setVisibility(View.VISIBLE);
			vHolder.name.setVisibility(View.VISIBLE);
			vHolder.sn.setVisibility(View.VISIBLE);
			vHolder.account.setText(list.get(position).getUname());
			vHolder.name.setText(list.get(position).getNickname());
			vHolder.sn.setText(list.get(position).getSn());
			// Because equals is called on the entry's id, a null mid leaves every row unchecked.
			if (list.get(position).getUserId().equals(mid)) {
				vHolder.radio.setBackgroundResource(R.drawable.radiobox_on);
			} else {
				vHolder.radio.setBackgroundResource(R.drawable.radiobox_off);
			}
		}
		return convertView;
	}
	/**
	 * Setting list and mid in one call keeps the selection consistent with the data before
	 * notifyDataSetChanged redraws.
	 */
	public void setData(List<Login> list,String mid){
		this.list=list;
		this.mid=mid;
		this.notifyDataSetChanged();
	}
	class ViewHolder {
		private TextView account, name, sn, tv;
		private ImageView img,radio;
	}
}
