/*
 * Immutable pair of paths for one image, built by AlbumHelper. BitmapCache tries the thumbnail
 * first and falls back to the image path.
 */
package com.meedoon.smarttalk.ui.adapter.album;

/**
 * 相册中的一张图片：原图路径和缩略图路径（没有缩略图时为 null）
 */
public class ImageItem {
	private final String imagePath;
	private final String thumbnailPath;

	public ImageItem(String imagePath, String thumbnailPath) {
		this.imagePath = imagePath;
		this.thumbnailPath = thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}
}
