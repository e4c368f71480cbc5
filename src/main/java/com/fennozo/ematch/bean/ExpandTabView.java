/*
 * Horizontal filter bar: setValue turns each supplied menu view into an equal-width button and a
 * full-width popup shown as a drop-down under the bar. At most one popup is open at a time,
 * tracked by selected. Call initView before setValue when reloading, since it closes any open
 * popup and clears the button and popup lists.
 */
package com.fennozo.ematch.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 筛选栏：每个按钮点击后在栏下方弹出对应菜单
 */
public class ExpandTabView extends LinearLayout {
	private final ArrayList<Button> buttons = new ArrayList<Button>();
	private final ArrayList<PopupWindow> popups = new ArrayList<PopupWindow>();
	/** 当前弹出的菜单序号，-1为无 */
	private int selected = -1;

	public ExpandTabView(Context context) {
		super(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 初始化（重新加载前调用） */
	public void initView() {
		onPressBack();
		setOrientation(HORIZONTAL);
		buttons.clear();
		popups.clear();
	}

	/** 设置菜单，每个菜单一个按钮 */
	public void setValue(ArrayList<View> views) {
		for (int i = 0; i < views.size(); i++) {
			final int index = i;
			Button button = new Button(getContext());
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Captured before onPressBack resets selected. Tapping the open tab therefore
					// only closes it, while tapping another tab closes the current popup and opens
					// its own.
					boolean same = selected == index;
					onPressBack();
					if (!same) {
						popups.get(index).showAsDropDown(ExpandTabView.this);
						selected = index;
					}
				}
			});
			buttons.add(button);
			popups.add(new PopupWindow(views.get(i), LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			// Width 0 with weight 1 splits the bar evenly, e.g. three tabs get a third each.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * position indexes buttons in setValue order; an index out of range throws.
	 */
	public void setTitle(String title, int position) {
		buttons.get(position).setText(title);
	}

	public String getTitle(int position) {
		return buttons.get(position).getText().toString();
	}

	/** 关闭弹出的菜单，返回是否有菜单被关闭 */
	public boolean onPressBack() {
		// Returns false when nothing is open, so callers can fall back to default back handling.
		if (selected < 0) {
			return false;
		}
		popups.get(selected).dismiss();
		selected = -1;
		return true;
	}
}
