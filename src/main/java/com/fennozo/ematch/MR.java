/*
 * Looks up resource IDs and values by name at runtime through Resources.getIdentifier. The search
 * is scoped to the context's package, so code can refer to resources without a compiled R class.
 * Each public method passes a fixed type string to getIdentifier. An unknown name yields 0, which
 * the string and array getters hand to Resources, where a missing ID throws.
 */
package com.fennozo.ematch;

import android.content.Context;
import android.view.View;

/**
 * 按名称取资源，使SDK的资源可以合并到任意宿主应用中
 */
public class MR {

	/** 布局ID */
	public static int getIdByLayoutName(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	/** 控件ID */
	public static int getIdByIdName(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	/** 图片ID */
	public static int getIdByDrawableName(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	/** 样式ID */
	public static int getIdByStyleName(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	/** 颜色ID */
	public static int getIdByColorName(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	/** 字符串内容 */
	public static String getStringByName(Context context, String name) {
		return context.getResources().getString(getIdentifier(context, name, "string"));
	}

	/** 字符串数组内容 */
	public static String[] getArrayByName(Context context, String name) {
		return context.getResources().getStringArray(getIdentifier(context, name, "array"));
	}

	/** 按控件名称在view中查找子控件 */
	public static View getViewByIdName(Context context, View view, String name) {
		return view.findViewById(getIdByIdName(context, name));
	}

	/**
	 * Resolves against context.getPackageName(), so resources must be merged into the host app's
	 * package. Returns 0 when name and type match nothing.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
