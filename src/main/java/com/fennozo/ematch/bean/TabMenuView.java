/*
 * Drop-down menu content: a white panel holding one ListView of display names. On tap it reports
 * the matching value and display text to an OnSelectListener and remembers the text for
 * getShowText. Subclasses supply the names and an optional parallel value array through the
 * protected constructor.
 */
package com.fennozo.ematch.bean;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉菜单基类：一列选项
 */
public class TabMenuView extends LinearLayout {
	private OnSelectListener selectListener;
	private String showText;

	/** 选择监听：string为值，showString为显示文字 */
	public interface OnSelectListener {
		/**
		 * Called with the value at the tapped index and its display text; the two are equal when
		 * no values were given.
		 */
		void getValue(String string, String showString);
	}

	/** values为null时值与显示文字相同 */
	protected TabMenuView(Context context, final String[] names, String[] values) {
		super(context);
		// Null names become an empty list. Values are indexed by the same position as names, so
		// the values array must be at least as long.
		final String[] showNames = names == null ? new String[0] : names;
		final String[] realValues = values == null ? showNames : values;
		// Holds the first name before any tap, or an empty string when there are no names.
		showText = showNames.length > 0 ? showNames[0] : "";
		setBackgroundColor(Color.WHITE);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, showNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Rows get black text over the white background set below.
				view.setTextColor(Color.BLACK);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = showNames[position];
				if (selectListener != null) {
					selectListener.getValue(realValues[position], showText);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.selectListener = listener;
	}

	/** 当前选中的显示文字 */
	public String getShowText() {
		return showText;
	}
}
