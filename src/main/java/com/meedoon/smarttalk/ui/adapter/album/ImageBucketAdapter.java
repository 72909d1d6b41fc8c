/*
 * List adapter over a caller-supplied list of ImageBucket, showing each album's name, image count
 * and first image. A bitmap already in BitmapCache is shown at once; otherwise a background decode
 * starts. Its callback sets the bitmap only if the row's ImageView still carries that image path
 * as its tag, because ListView reuses row views while decodes are pending.
 */
package com.meedoon.smarttalk.ui.adapter.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.bosshelper.R;

import java.util.List;

/**
 * 相册列表：每行为相册的第一张图、相册名和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<ImageBucket> dataList;
	private final BitmapCache cache = BitmapCache.getInstance();

	private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// Example: a row showing album A is reused for album B before A's decode ends. The tag
			// is now B's path, so A's bitmap is dropped.
			if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public ImageBucketAdapter(Activity activity, List<ImageBucket> list) {
		this.activity = activity;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.image_bucket_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.bucket_image);
		TextView name = (TextView) convertView.findViewById(R.id.bucket_name);
		TextView count = (TextView) convertView.findViewById(R.id.bucket_count);
		ImageBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.imageList.size()));

		// The placeholder and the cleared tag reset a recycled view, so an empty album shows no
		// stale image and no pending decode matches it.
		image.setImageResource(R.drawable.tt_default_album_grid_image);
		image.setTag(null);
		if (!bucket.imageList.isEmpty()) {
			ImageItem first = bucket.imageList.get(0);
			// The tag is set before the lookup so a later callback can check it.
			image.setTag(first.getImagePath());
			Bitmap bitmap = cache.getCacheBitmap(first.getThumbnailPath(), first.getImagePath());
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				cache.displayBmp(image, first.getThumbnailPath(), first.getImagePath(), callback);
			}
		}
		return convertView;
	}
}
