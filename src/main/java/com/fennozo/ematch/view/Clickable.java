/*
 * Text span that forwards its click to the View.OnClickListener given at construction.
 */
package com.fennozo.ematch.view;

import android.text.style.ClickableSpan;
import android.view.View;

/** 可点击的文字片段 */
public class Clickable extends ClickableSpan {
	private final View.OnClickListener mListener;

	public Clickable(View.OnClickListener l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		// The listener is called directly, so a null listener throws when the span is clicked.
		mListener.onClick(v);
	}
}
