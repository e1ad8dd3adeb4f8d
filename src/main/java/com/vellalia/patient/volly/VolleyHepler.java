/*
 * Gives the app one shared Volley ImageLoader. getInstance builds it lazily on the first call,
 * backed by a request queue on BaseApplication's context and an in-memory bitmap cache keyed by
 * URL, and every later call returns the same loader.
 */
package com.vellalia.patient.volly;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.vellalia.patient.root.BaseApplication;

/**
 * Volley 图片加载封装：首次使用时以 BaseApplication 建立请求队列和内存缓存（约可用内存的 1/8）。
 */
public class VolleyHepler {
	private static VolleyHepler instance;
	private ImageLoader mImageLoader;

	private VolleyHepler() {
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				(int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each entry is measured in bytes (row bytes times height), so the byte limit
				// bounds bitmap memory rather than entry count; e.g. a 100x100 ARGB_8888 bitmap
				// counts 400 * 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
		mImageLoader = new ImageLoader(Volley.newRequestQueue(BaseApplication.getApplication()),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	/**
	 * synchronized so that two threads calling at once cannot build two loaders with two request
	 * queues.
	 */
	public static synchronized VolleyHepler getInstance() {
		if (instance == null)
			instance = new VolleyHepler();
		return instance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
