/*
 * AutoCompleteTextView subclass that adds only the three standard view constructors and no
 * behaviour, so layouts can name it as its own type.
 */
package com.fennozo.ematch.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 搜索输入框（自动补全）
 */
public class SearchTextView extends AutoCompleteTextView {

	public SearchTextView(Context context) {
		super(context);
	}

	public SearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
