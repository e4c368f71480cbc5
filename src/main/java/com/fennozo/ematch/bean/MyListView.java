/*
 * ListView with pull-to-refresh driven from onTouchEvent. A pull can start only when the host has
 * reported through setOnScroll that row 0 is the first visible item. The header text then moves
 * through pull, release and refreshing states. After onRefresh fires, the list stays refreshing
 * until the caller calls onRefreshComplete.
 */
package com.fennozo.ematch.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表，第0行为刷新提示头
 */
public class MyListView extends ListView {
	/** 下拉超过该距离(px)松开即刷新 */
	private static final int PULL_DISTANCE = 60;

	private TextView header;
	private OnRefreshListener refreshListener;
	private int firstItem;
	/**
	 * -1 means no pull is being tracked for the current gesture.
	 */
	private float startY = -1;
	private boolean ready;
	private boolean refreshing;

	/** 刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setText("下拉刷新");
		// Added as a non-selectable header, so it is row 0 and adapter positions shift by one.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 刷新结束，恢复提示 */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	/** 记录第一个可见条目 */
	public void setOnScroll(int firstVisibleItem) {
		this.firstItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that begins at the top of the list can start a pull.
			startY = firstItem == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing) {
				// Distance is measured from the down point, e.g. down at 100 and moved to 170
				// gives 70 > 60, so ready.
				ready = ev.getY() - startY > PULL_DISTANCE;
				header.setText(ready ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never triggers a refresh, even past the threshold.
			if (ready && ev.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				header.setText("正在刷新...");
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (!refreshing) {
				header.setText("下拉刷新");
			}
			ready = false;
			startY = -1;
			break;
		}
		// Always delegates, so normal scrolling still works.
		return super.onTouchEvent(ev);
	}
}
