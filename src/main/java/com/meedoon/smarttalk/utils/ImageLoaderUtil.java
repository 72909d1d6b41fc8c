package com.meedoon.smarttalk.utils;

import android.content.Context;

/**
 * 图片加载配置
 */
public class ImageLoaderUtil {
	/**
	 * No screen loads images through an image loading library, so there is nothing to configure here.
	 */
	public static void initImageLoaderConfig(Context context) {
	}
}
