package com.fennozo.ematch.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 *
 */
public class AlertMsg {
    /**
     * 提示信息<br>
     * 显示时间较短<br>
     * @param text 显示的文本内容
     */
	public static void ToastShort(Context ctx, String text){
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}
	
    /**
     * 提示信息<br>
     * 显示时间较长<br>
     * @param text 显示的文本内容
     */
	public static void ToastLong(Context ctx, String text){
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}
}
