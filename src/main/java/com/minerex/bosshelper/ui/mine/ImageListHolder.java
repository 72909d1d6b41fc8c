/*
 * Keeps a single shared image list in a static singleton; setData replaces the reference, and
 * getData returns it, or null until it is set.
 */
package com.minerex.bosshelper.ui.mine;

import com.meedoon.smarttalk.ui.adapter.album.ImageItem;

import java.util.List;

/**
 * 相册列表到照片网格之间传递所选相册的图片（列表可能很长，不放进 Intent）
 */
public class ImageListHolder {
	private static final ImageListHolder INSTANCE = new ImageListHolder();

	private List<ImageItem> data;

	public static ImageListHolder getInstance() {
		return INSTANCE;
	}

	public List<ImageItem> getData() {
		return data;
	}

	public void setData(List<ImageItem> data) {
		this.data = data;
	}
}
