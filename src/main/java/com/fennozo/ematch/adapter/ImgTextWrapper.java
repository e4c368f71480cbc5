/*
 * Holds one TextView so a row view can keep a reference to it.
 */
package com.fennozo.ematch.adapter;

import android.widget.TextView;

class ImgTextWrapper
{
	TextView textView;
}
