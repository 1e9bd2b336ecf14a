/*
 * Shows each list element as a row with a text key and a numeric value. The value's color depends
 * on its range, and values past the outer limits are shown as "lo" or "hi" text. Rows are reused
 * through a ViewHolder kept in the view tag, and setData swaps the list and redraws.
 */
package com.lorvadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorvadex.R;

import java.util.List;
import java.util.Map;

public class JiLuAdapter extends BaseAdapter{
	private ViewHolder vHolder;
	private List<Map<String,Double>> con_data;
	private LayoutInflater inflater;
	private Context context;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	public JiLuAdapter(Context context,List<Map<String,Double>> con_data){
		this.con_data=con_data;
		this.inflater = LayoutInflater.from(context);
		this.context=context;
	}
	public void setData(List<Map<String,Double>> con_data){
		this.con_data=con_data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return con_data.size();
	}
	@Override
	public Object getItem(int arg0) {
		return con_data.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a reused row gets its holder back from the tag.
		if(convertView==null){
			vHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.jilu, null);
			vHolder.date_time=(TextView) convertView.findViewById(R.id.date_time);
			vHolder.value=(TextView) convertView.findViewById(R.id.value);
			convertView.setTag(vHolder);
		}else{
			vHolder=(ViewHolder) convertView.getTag();
		}
		// Each map is read as one key–value pair. If a map holds more entries, each one overwrites
		// the same two views and the last in iteration order wins. An empty map leaves whatever
		// text a reused row already had.
		for(Map.Entry<String,Double> en:con_data.get(position).entrySet()){
			vHolder.date_time.setText(en.getKey());
			vHolder.value.setText(""+en.getValue()+"");
			// Below 4.4 uses one color, above 10.0 another, and 4.4 to 10.0 inclusive is black.
			// For example, 0.3 gets the first color and the text "lo", 36.0 gets the second color
			// and "hi", and 4.4 stays black.
			if(en.getValue()<4.4){
				vHolder.value.setTextColor(0xFFF38109);
				if(en.getValue()<0.5){
					vHolder.value.setText("lo");
				}
			}else if(en.getValue()>10.0){
				vHolder.value.setTextColor(0xFFFB455A);
				if(en.getValue()>35.5){
					vHolder.value.setText("hi");
				}
			}else{
				vHolder.value.setTextColor(0xFF000000);
			}
				
		}
		
		return convertView;
	}
	class ViewHolder{
		private TextView date_time;
		private TextView value;
	}
}
