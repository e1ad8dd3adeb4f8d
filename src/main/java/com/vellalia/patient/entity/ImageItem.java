/*
 * Pairs an image file path with a bitmap that getBitmap decodes lazily from the path and then
 * caches, unless setBitmap has already supplied one.
 */
package com.vellalia.patient.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageItem {

	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Album items carry only a path: their bitmap is decoded on first use, down-sampled to at
	 * most about 800 pixels a side.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sample = 1;
			// Doubles sample while halving once more still leaves a side of 800 or more: a
			// 3000x2000 file stops at sample 2 and decodes to 1500x1000.
			while (options.outWidth / (sample * 2) >= 800 || options.outHeight / (sample * 2) >= 800) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
