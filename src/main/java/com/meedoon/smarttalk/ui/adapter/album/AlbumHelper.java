/*
 * Builds a snapshot of the device's images from MediaStore. A thumbnail query first maps image IDs
 * to thumbnail files. The image query, sorted newest modified first, then groups each image into
 * an ImageBucket by bucket ID. The result stays cached in the singleton until a caller asks for a
 * refresh, and the build runs on the calling thread while holding the lock.
 */
package com.meedoon.smarttalk.ui.adapter.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库（MediaStore）读出本机图片，按所在相册分组，最新的在前
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private ContentResolver resolver;
	private final List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	/**
	 * false until the first build; a device with no images still counts as built.
	 */
	private boolean built = false;

	//读取时用最近一次传入的 context
	public static synchronized AlbumHelper getHelper(Context context) {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		instance.resolver = context.getApplicationContext().getContentResolver();
		return instance;
	}

	//refresh 为 true 时重新读取媒体库
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !built) {
			build();
		}
		// A copy of the list. A later refresh creates new ImageBucket objects rather than changing
		// ones already returned.
		return new ArrayList<ImageBucket>(bucketList);
	}

	private void build() {
		Map<String, String> thumbnails = readThumbnails();
		// LinkedHashMap keeps buckets in the order they are first seen. Because rows arrive newest
		// first, buckets are ordered by their newest image. Example: rows A/1, B/2, A/3 give [A:
		// 1, 3], [B: 2].
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the map empty, so the list becomes empty.
		if (cursor != null) {
			try {
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataIndex);
					// Rows without a file path are skipped.
					if (path == null) {
						continue;
					}
					// 相册即图片所在目录：没有 BUCKET_ID 时按目录分
					File dir = new File(path).getParentFile();
					String bucketId = cursor.getString(bucketIdIndex);
					if (bucketId == null) {
						bucketId = dir == null ? "" : dir.getPath();
					}
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						// The display name is taken from the bucket's first row only, falling back
						// to the directory name.
						bucket.bucketName = cursor.getString(bucketNameIndex);
						if (bucket.bucketName == null && dir != null) {
							bucket.bucketName = dir.getName();
						}
						buckets.put(bucketId, bucket);
					}
					// Images with no thumbnail row get a null thumbnail path.
					bucket.imageList.add(new ImageItem(path, thumbnails.get(cursor.getString(idIndex))));
				}
			} finally {
				cursor.close();
			}
		}
		// The list is replaced only after both queries finish. An exception from a query leaves
		// the previous list and built flag as they were.
		bucketList.clear();
		bucketList.addAll(buckets.values());
		built = true;
	}

	//图片 ID 到缩略图路径
	private Map<String, String> readThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Positions follow the projection: 0 is the image ID, 1 the thumbnail path.
					// When an image has several thumbnail rows, the last one read wins.
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
