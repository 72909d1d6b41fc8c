package com.meedoon.smarttalk.utils;

import android.content.Context;

/**
 * 图片加载配置
 */
public class ImageLoaderUtil {
	/**
	 * The image loading library is not part of this build and no screen brought in so far loads
	 * images through it, so there is nothing to configure here.
	 */
	public static void initImageLoaderConfig(Context context) {
	}
}
