/*
 * Feeds an array of hot-search keywords to a list as single-line, centred TextViews, one row per
 * array element, built in code with no layout resource.
 */
package com.fennozo.ematch.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** 热门搜索关键字 */
public class HotSearchAdapter extends BaseAdapter {
	private Context context;
	private String[] hotSearchItems;

	public HotSearchAdapter(Context context, String[] hotSearchItems) {
		this.context = context;
		this.hotSearchItems = hotSearchItems;
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list instead of failing.
		return hotSearchItems == null ? 0 : hotSearchItems.length;
	}

	@Override
	public Object getItem(int position) {
		return hotSearchItems[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, since the data carries no IDs of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImgTextWrapper wrapper;
		// Rows are built once and then recycled: the wrapper stored as the tag holds the TextView,
		// so reused rows skip creation.
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			// 10dp of padding converted to pixels, e.g. 20px at density 2.0.
			int padding = (int) (10 * density);
			TextView textView = new TextView(context);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(padding, padding, padding, padding);
			textView.setSingleLine(true);
			wrapper = new ImgTextWrapper();
			wrapper.textView = textView;
			convertView = textView;
			convertView.setTag(wrapper);
		} else {
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		// 显示关键字
		wrapper.textView.setText(hotSearchItems[position]);
		return convertView;
	}
}
