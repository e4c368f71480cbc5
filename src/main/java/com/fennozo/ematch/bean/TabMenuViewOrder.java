/*
 * Order menu that shows whb_order_names and reports the entry of whb_order_values at the same
 * index.
 */
package com.fennozo.ematch.bean;

import android.content.Context;

import com.fennozo.ematch.MR;

/**
 * 排序菜单
 */
public class TabMenuViewOrder extends TabMenuView {

	public TabMenuViewOrder(Context context) {
		super(context, MR.getArrayByName(context, "whb_order_names"),
				MR.getArrayByName(context, "whb_order_values"));
	}
}
