/*
 * Builds a loading dialog with an animated image and a message but does not show it; the caller
 * shows it and dismisses it. The layout, view ids, animation and style are all looked up by name
 * through MR at run time, so each named resource must exist under that exact name.
 */
package com.fennozo.ematch.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennozo.ematch.MR;

/**
 * 对话框工具类
 *
 */
public class DialogUtil {	
	public static Dialog createLoadingDialog(Context context, String msg, boolean iscancel) {  
		  
	     LayoutInflater inflater = LayoutInflater.from(context);  
	     // The view is inflated with no parent, and the dialog_view LinearLayout found inside it,
	     // not the inflated root, becomes the dialog content below.
	     View v = inflater.inflate(MR.getIdByLayoutName(context,"whb_loading_dialog" ), null);// 得到加载view  
	     LinearLayout layout = (LinearLayout)MR.getViewByIdName(context, v, "dialog_view");
	     ImageView spaceshipImage = (ImageView)MR.getViewByIdName(context, v, "img");
	     TextView tipTextView = (TextView)MR.getViewByIdName(context, v, "tipTextView");// 提示文字  
	     // 加载动画  
	     Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(  
	             context, MR.getIdByDrawableName(context, "whb_loading_animation"));  
	     // 使用ImageView显示动画  
	     spaceshipImage.startAnimation(hyperspaceJumpAnimation);  
	     tipTextView.setText(msg);// 设置加载信息  
	   
	     // The style is looked up under the same name as the layout, whb_loading_dialog, but as a
	     // style resource.
	     Dialog loadingDialog = new Dialog(context, MR.getIdByStyleName(context, "whb_loading_dialog"));  
	     // When iscancel is false the back key cannot close the dialog, so the code that showed it
	     // must dismiss it.
	     loadingDialog.setCancelable(iscancel);// 是否可以按“返回键”消失  
	     loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(  
	             LinearLayout.LayoutParams.FILL_PARENT,  
	             LinearLayout.LayoutParams.FILL_PARENT));// 设置布局  
	     return loadingDialog;  	  
	}
}
