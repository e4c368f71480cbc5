/*
 * Pages through a fixed list of ImageViews given at construction, adding a page's view to the
 * pager when it is created and removing it when destroyed.
 */
package com.fennozo.ematch.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class PhotosAdapter extends PagerAdapter {
	ArrayList<ImageView> photoList;

	public int getCount() {
		return this.photoList.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		if (view == object) {
			return true;
		} else {
			return false;
		}
	}

	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView(this.photoList.get(position));
	}

	public Object instantiateItem(ViewGroup view, int position) {
		// The view itself is returned as the page key, which is why isViewFromObject only compares
		// identity.
		view.addView(this.photoList.get(position));
		return this.photoList.get(position);
	}

	public PhotosAdapter(ArrayList<ImageView> photoList) {
		this.photoList = photoList;
	}

}
