/*
 * Area menu whose first entry is a fixed all-areas label, followed by SystemConfig.districts;
 * values equal names.
 */
package com.fennozo.ematch.bean;

import android.content.Context;

import com.fennozo.ematch.util.SystemConfig;

/**
 * 区域菜单：全部区域 + 当前城市各区
 */
public class TabMenuViewArea extends TabMenuView {

	public TabMenuViewArea(Context context) {
		super(context, areaNames(), null);
	}

	/**
	 * Null districts give a one-entry menu; e.g. two districts give three names.
	 */
	private static String[] areaNames() {
		String[] districts = SystemConfig.districts == null ? new String[0] : SystemConfig.districts;
		String[] names = new String[districts.length + 1];
		names[0] = "全部区域";
		System.arraycopy(districts, 0, names, 1, districts.length);
		return names;
	}
}
