/*
 * Backs a list of Tangsq entries with rows inflated from tx_item, using the holder pattern. A new
 * row has its nine zao_, zhong_ and wan_ TextViews looked up once and stored as the view's tag,
 * and a recycled row gets that holder back from the tag.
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
import com.lorvadex.entity.Tangsq;

import java.util.List;

public class TixinAdapter extends BaseAdapter {
	/**
	 * Must be non-null, since getCount and getItem read it directly.
	 */
	private List<Tangsq> data;
	private LayoutInflater infalater;

	public TixinAdapter(List<Tangsq> data, Context context) {
		super();
		this.data = data;
		// The inflater is fetched once here and reused for every new row.
		this.infalater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its lookups
		// are done once; otherwise the holder stored by setTag is reused and the findViewById
		// calls are skipped.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = infalater.inflate(R.layout.tx_item, null);
			vHolder.zao_days = (TextView) convertView.findViewById(R.id.zao_days);
			vHolder.zao_time = (TextView) convertView.findViewById(R.id.zao_time);
			vHolder.zao_kg = (TextView) convertView.findViewById(R.id.zao_kg);
			vHolder.zhong_time = (TextView) convertView.findViewById(R.id.zhong_time);
			vHolder.zhong_days = (TextView) convertView.findViewById(R.id.zhong_days);
			vHolder.zhong_kg = (TextView) convertView.findViewById(R.id.zhong_kg);
			vHolder.wan_time = (TextView) convertView.findViewById(R.id.wan_time);
			vHolder.wan_days = (TextView) convertView.findViewById(R.id.wan_days);
			vHolder.wan_kg = (TextView) convertView.findViewById(R.id.wan_kg);
			// The tag must be set here, because the else branch casts getTag() to ViewHolder when
			// this row comes back as convertView.
			convertView.setTag(vHolder);

		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView kg;
		public TextView yyalarm_name;
		public TextView zao_time,zao_days,zao_kg,zhong_time,zhong_days,zhong_kg,wan_time,wan_days,wan_kg;

	}
}
