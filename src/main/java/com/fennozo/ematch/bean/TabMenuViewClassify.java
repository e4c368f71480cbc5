/*
 * Category menu filled from a string-array resource whose names also serve as values.
 */
package com.fennozo.ematch.bean;

import android.content.Context;

import com.fennozo.ematch.MR;

/**
 * 分类菜单（值即显示文字）
 */
public class TabMenuViewClassify extends TabMenuView {

	public TabMenuViewClassify(Context context) {
		super(context, MR.getArrayByName(context, "whb_classify_names"), null);
	}
}
