/*
 * Reads all images from MediaStore, newest modified first, and groups them into ImageBucket
 * albums. The single instance comes from getHelper. init must supply a Context before the first
 * call to getImagesBucketList. That call builds the list once and then returns the cached list
 * unless refresh is true.
 */
package com.vellalia.patient.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vellalia.patient.entity.ImageBucket;
import com.vellalia.patient.entity.ImageItem;

/**
 * 相册助手：从 MediaStore 读取手机中的图片，按所在相册分组。
 * 结果会缓存，refresh 为 false 时返回同一批对象，已选图片因此仍能对上。
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	/**
	 * Null until init runs; buildImagesBucketList uses it without a check, so a query before init
	 * throws NullPointerException.
	 */
	private Context context;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 获取图片相册列表（新修改的图片在前）
	 *
	 * @param refresh
	 *            是否重新读取
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList == null) {
			bucketList = buildImagesBucketList();
		}
		return bucketList;
	}

	private List<ImageBucket> buildImagesBucketList() {
		// Keyed by bucket id. Insertion order keeps albums in the order their newest image
		// appears, so the album holding the most recently modified image comes first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows with no file path are skipped and add nothing to any count.
					if (path == null)
						continue;
					String bucketId = cursor.getString(1);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(2);
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
