/*
 * Mutable holder filled by AlbumHelper, whose imageList keeps the album's images newest first.
 */
package com.meedoon.smarttalk.ui.adapter.album;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（图片所在的目录）及其图片
 */
public class ImageBucket {
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
