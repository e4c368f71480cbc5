/*
 * Lists cities with two heading rows: row 0 shows the hot-city string and row 11 the all-city
 * string, both in the same heading layout. Every other row p shows the name of citybeans.get(p),
 * reached through getItem(p - 1), which itself adds one. Rows never reuse convertView; each call
 * inflates a fresh layout.
 */
package com.fennozo.ematch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.model.CityBean;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	private List<CityBean> citybeans;
	private Context context;
	
	public CityAdapter(Context context,List<CityBean> citybeans){
		this.citybeans = citybeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return citybeans == null ? 0 : citybeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry after position, or null when that would pass the end; with 10 cities,
		// getItem(8) gives entry 9 and getItem(9) gives null.
		if (citybeans != null && position < citybeans.size()-1) {
			return citybeans.get(position+1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		TextView textViewItem;
		ProgressBar circleProgressBar;
		TextView textViewItem1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			ViewHolder viewHolder =null;
			convertView=LayoutInflater.from(context).inflate(MR.getIdByLayoutName(context, "whb_current_city_item_0"), null);
			viewHolder=new ViewHolder();
			viewHolder.textViewItem=(TextView) MR.getViewByIdName(context, convertView, "tv_gpscity");
			convertView.setTag(viewHolder);
			viewHolder.textViewItem.setText(MR.getStringByName(context, "whb_hot_city"));
		}
		if (position > 0) {
			if (position == 11) {
				ViewHolder viewHolder =null;
				convertView=LayoutInflater.from(context).inflate(MR.getIdByLayoutName(context, "whb_current_city_item_0"), null);
				viewHolder=new ViewHolder();
				viewHolder.textViewItem=(TextView) MR.getViewByIdName(context, convertView, "tv_gpscity");
				convertView.setTag(viewHolder);
				viewHolder.textViewItem.setText(MR.getStringByName(context, "whb_all_city"));
			}else{
				ViewHolder viewHolder =null;
				// Example: position 3 calls getItem(2), which returns citybeans.get(3). Because
				// headings take rows 0 and 11, list entries 0 and 11 are never shown by name.
				Object object=getItem(position-1);
				if (object != null) {
					CityBean cityBean=(CityBean)object;
					convertView=LayoutInflater.from(context).inflate(MR.getIdByLayoutName(context, "whb_current_city_item"), null);
					viewHolder=new ViewHolder();
					viewHolder.textViewItem=(TextView) MR.getViewByIdName(context, convertView, "tv_cityname");
					convertView.setTag(viewHolder);
					// String.valueOf writes "null" when the name is missing.
					viewHolder.textViewItem.setText(String.valueOf(cityBean.name));
				}
			}
		}
		return convertView;
	}

}
