/*
 * Process-wide bitmap cache for album images. displayBmp decodes on one of two background threads,
 * caches the result under the thumbnail path (or the source path when there is none) and posts the
 * callback to the main thread. getCacheBitmap lets an adapter show a cached bitmap without queuing
 * a decode. Entries are evicted least recently used once their total bytes exceed an eighth of the
 * VM's maximum heap.
 */
package com.meedoon.smarttalk.ui.adapter.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册图片的内存缓存：在后台线程解码（有缩略图用缩略图，否则按比例缩小原图），解码后在主线程回调；
 * 回调参数 params[0] 为原图路径，调用者用它判断 ImageView 是否已被复用
 */
public class BitmapCache {
	private static final int THUMB_SIZE = 200;
	private static BitmapCache instance;

	/**
	 * Example: a 256 MB heap limit gives a 32 MB budget, and a 200x200 ARGB_8888 bitmap counts as
	 * 160 000 bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Two workers; extra requests wait in order in an unbounded queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap getCacheBitmap(String thumbPath, String sourcePath) {
		return cache.get(key(thumbPath, sourcePath));
	}

	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
						   final ImageCallback callback) {
		// Computed with the same rule getCacheBitmap uses, so both look up the same entry.
		final String key = key(thumbPath, sourcePath);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(thumbPath, sourcePath);
				// A failed decode is not cached, so a later call tries again; the callback still
				// runs with a null bitmap.
				if (bitmap != null) {
					cache.put(key, bitmap);
				}
				// Callbacks always run on the main thread, where the ImageView may be touched.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							// sourcePath is passed as params[0] so the callback can compare it
							// with the view's tag.
							callback.imageLoad(imageView, bitmap, sourcePath);
						}
					}
				});
			}
		});
	}

	private static String key(String thumbPath, String sourcePath) {
		return thumbPath != null ? thumbPath : sourcePath;
	}

	private static Bitmap decode(String thumbPath, String sourcePath) {
		// A missing or undecodable thumbnail falls back to the source file.
		if (thumbPath != null && new File(thumbPath).exists()) {
			Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
			if (thumb != null) {
				return thumb;
			}
		}
		if (sourcePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 200. Example: 4000x3000 goes 1,
		// 2, 4, 8 and stops because 3000/16 = 187, giving 500x375. An unreadable file leaves
		// outWidth at -1, so the sample stays 1 and the decode below returns null.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		// New options so the real decode does not keep inJustDecodeBounds.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(sourcePath, options);
	}
}
