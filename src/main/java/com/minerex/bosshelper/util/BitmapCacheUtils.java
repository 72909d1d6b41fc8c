package com.minerex.bosshelper.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（模块图标等），按文件名存放
 */
public class BitmapCacheUtils {
	private static BitmapCacheUtils instance;
	private final LruCache<String, Bitmap> memoryCache;

	private BitmapCacheUtils() {
		//最大可用内存的 1/8，以 KB 计
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCacheUtils getInstance() {
		if (instance == null)
			instance = new BitmapCacheUtils();
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && memoryCache.get(key) == null)
			memoryCache.put(key, bitmap);
	}

	//注销时清空缓存
	public static synchronized void clear() {
		if (instance != null)
			instance.memoryCache.evictAll();
	}
}
