/*
 * Shows businesses in a list with name, address, coupon names and distance, and loads each photo
 * in the background. A row first shows a placeholder drawable; an AsyncTask then gets a content
 * Uri from PhotoService, and the image is decoded on the UI thread only if the row's ImageView is
 * still tagged with the same business id. Decoded bitmaps are kept in a list parallel to their
 * views, and when decoding runs out of memory all but the ten newest are reset and recycled before
 * one retry.
 */
package com.fennozo.ematch.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennozo.ematch.MR;
import com.fennozo.ematch.model.ResultBusiness;
import com.fennozo.ematch.service.PhotoService;
import com.fennozo.ematch.util.ValidateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchBusinessListAdapter extends BaseAdapter {
	private List<ResultBusiness> businesses;
	private Context context;
	private LayoutInflater layoutInflater;

	public SearchBusinessListAdapter(Context context,
			List<ResultBusiness> businesses) {
		this.businesses = businesses;
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return businesses == null ? 0 : businesses.size();
	}

	@Override
	public Object getItem(int position) {
		return businesses == null ? null : businesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(MR.getIdByLayoutName(context, "whb_business_list_item"),
					null);
			holder = new ViewHolder();
			holder.businessPhoto = (ImageView) MR.getViewByIdName(context, convertView, "businessPhoto");
			holder.businessName = (TextView) MR.getViewByIdName(context, convertView, "businessName");
			holder.locRange = (TextView) MR.getViewByIdName(context, convertView, "locRange");
			holder.bizAddress = (TextView)MR.getViewByIdName(context, convertView, "bizAddress");
			holder.couponNames = (TextView)MR.getViewByIdName(context, convertView, "couponNames");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ResultBusiness business = businesses.get(position);
		// Reset to the placeholder first, so a recycled row does not keep the previous business's
		// photo while the new one loads.
		holder.businessPhoto.setImageResource(MR.getIdByDrawableName(context, "whb_moren"));
		
		// TTG businesses pass their picture URL; all others pass the bid in the URL slot, and
		// loadImageFromUrl uses it with the "CSP" lookup.
		if ("TTG".equals(business.getBelong())) {
			this.asyncImageLoad(holder.businessPhoto,
					String.valueOf(business.getbPicUrl()),
					String.valueOf(business.getBid()),business.getBelong());
		} else {
			this.asyncImageLoad(holder.businessPhoto,
					String.valueOf(business.getBid()),
					String.valueOf(business.getBid()),
					business.getBelong());
		}
		
		// 商家名称
		holder.businessName.setText(business.getBusinessName());
		// 商家地址
		String bizAddress = "";
		if(ValidateUtil.isNotEmpty(business.getThreeArea())){
			// The area goes in brackets before the address, so area "North" and address "1 Main
			// St" give "[North]1 Main St".
			bizAddress = "[" + business.getThreeArea() + "]" + business.getAddress();
		} else {
			bizAddress = business.getAddress();
		}
		holder.bizAddress.setText(bizAddress);
		
		// 可用优惠券
		if(ValidateUtil.isNotEmpty(business.getCnames())){
			// Coupon names are separated by backticks, and each backtick becomes the localized
			// "or" string, so "A`B" reads as A, or, B.
			holder.couponNames.setText(business.getCnames().replace("`",MR.getStringByName(context, "whb_or")));
		} else {
			holder.couponNames.setText(MR.getStringByName(context, "whb_no_coupon"));
		}
		
		// 地理位置距离
		holder.locRange.setText(business.getDistanceString());
		convertView.setBackgroundColor(Color.TRANSPARENT);
		
		return convertView;
	}

	/**
	 * 图片异步加载方法
	 * 
	 * @param imageView
	 * @param imageUrl
	 */
	public void asyncImageLoad(ImageView imageView, String imageUrl,
			String id, String belong) {
		// The row view is reused while scrolling, so it remembers which business it now shows.
		imageView.setTag(id);
		// A new task starts on every bind; tasks started earlier for the same view still finish,
		// but their result is dropped by the tag check in onPostExecute.
		AsyncImageTask task = new AsyncImageTask(imageView, id);
		task.execute(imageUrl, id, belong);
	}

	/**
	 * 加载图片内部类
	 * 
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;
		private String id;

		public AsyncImageTask(ImageView imageView, String id) {
			this.imageView = imageView;
			this.id = id;
		}

		protected Uri doInBackground(String... params) {
			try {
				// Parameters arrive in the order url, id, belong, as passed to execute; any
				// exception yields null, which onPostExecute ignores.
				return loadImageFromUrl(params[0], params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(Uri result) {
			// The tag comparison is what keeps a slow download from drawing onto a row that now
			// shows another business.
			if (result != null && imageView != null && id.equals(imageView.getTag())) {
				try {
					setImage(imageView, result);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// Frees older bitmaps and retries once; an OutOfMemoryError on the retry is
					// not caught here.
					recycleMemory();
					setImage(imageView, result);
				}
			}
		}
	}

	private void setImage(ImageView imageView, Uri result) {
		try {
			InputStream in = context.getContentResolver().openInputStream(result);
			Bitmap bit = BitmapFactory.decodeStream(in);
			in.close();
			imageView.setImageBitmap(bit);
			// A view keeps only the picture it shows now.
			int old = viewList.indexOf(imageView);
			if (old >= 0) {
				viewList.remove(old);
				bitmapList.remove(old);
			}
			// viewList and bitmapList stay index-aligned: entry i of bitmapList is the bitmap
			// shown in entry i of viewList.
			viewList.add(imageView);
			bitmapList.add(bit);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void recycleMemory() {
		int showCount = 10;

		// Keeps the ten newest entries; with 15 views, i runs from 4 down to 0 and removes the
		// five oldest, and counting down keeps the remaining indexes valid while removing. Views
		// get the placeholder before their bitmaps are recycled below, so none draws a recycled
		// bitmap.
		for (int i = viewList.size() - showCount - 1; i >= 0; i--) {
			ImageView iv = (ImageView) viewList.get(i);
			iv.setImageResource(MR.getIdByDrawableName(context, "whb_moren"));
			viewList.remove(i);
		}

		// Uses the same bound as the view loop, so with both lists the same length the same oldest
		// entries go.
		for (int i = bitmapList.size() - showCount - 1; i >= 0; i--) {
			Bitmap bit = bitmapList.get(i);
			if (!bit.isRecycled()) {
				bit.recycle();
				System.out.println("recycle ");
			}
			bitmapList.remove(i);
		}
	}

	/**
	 * From URL 下载
	 * 
	 * @param url
	 * @return
	 */
	private static Uri loadImageFromUrl(String url, String id, String belong)
			throws IOException {
		// TTG photos come from getTTGPhotoByUrl with "BSP" and the id; all others from
		// getPhotoById with "CSP", and that call does not receive the id.
		if ("TTG".equals(belong)) {
			return PhotoService.getTTGPhotoByUrl("BSP", url, id, "");
		} else {
			return PhotoService.getPhotoById("CSP", url, "");
		}

	}

	/**
	 * Written by setImage and trimmed by recycleMemory, both on the UI thread.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	final class ViewHolder {
		ImageView businessPhoto;
		TextView businessName;
		TextView locRange;
		TextView bizAddress;
		TextView couponNames;
	}
}
