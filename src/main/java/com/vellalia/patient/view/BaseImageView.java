/*
 * Shows a bitmap through two matrices. baseMatrix fits the bitmap centred in the view, and
 * suppMatrix holds the user's zoom and pan. The two are concatenated into displayMatrix, which is
 * applied as the image matrix. New bitmaps and size changes refit the base. zoomTo and panBy
 * change only suppMatrix and clamp it, so the image stays either centred or edge to edge.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例完整显示在视图中央（缩放值1），zoomTo按视图中心缩放，
 * 放大后可由PicGallery拖动。
 */
public class BaseImageView extends ImageView {

	private static final float MIN_ZOOM = 1.0f;
	private static final float MAX_ZOOM = 3.0f;

	/** 适应视图的基础矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public BaseImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap drops any earlier zoom and pan, so it starts at scale 1.
		suppMatrix.reset();
		fitBase();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBase();
	}

	public float getScale() {
		suppMatrix.getValues(values);
		// Reads only suppMatrix, so 1 means fully fitted whatever the bitmap size.
		return values[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return MIN_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * 以视图中心为基准缩放到scale倍（相对完整显示）
	 */
	public void zoomTo(float scale) {
		scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
		// Scales by the ratio to the current scale: at 2, a target of 3 posts 1.5 around the
		// centre, and panBy(0, 0) then pulls the edges back.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
		panBy(0, 0);
	}

	/**
	 * 拖动放大后的图片，图片边缘不离开视图；返回是否有移动
	 */
	boolean panBy(float dx, float dy) {
		RectF r = getDisplayRect();
		if (r == null) {
			return false;
		}
		float tx = limit(dx, r.left, r.right, getWidth());
		float ty = limit(dy, r.top, r.bottom, getHeight());
		suppMatrix.postTranslate(tx, ty);
		applyMatrix();
		return Math.abs(tx) >= 1 || Math.abs(ty) >= 1;
	}

	/** 边小于视图时居中，否则把移动量限制在边缘以内 */
	private static float limit(float d, float start, float end, int size) {
		float len = end - start;
		if (len <= size) {
			// Shorter than the view, so it is centred: 600 wide at 100 in a 1000-wide view returns
			// 100, moving it to 200.
			return (size - len) / 2 - start;
		}
		if (start + d > 0) {
			// Stops the left or top edge at zero: with start at -200, a d of 300 returns 200.
			return -start;
		}
		if (end + d < size) {
			return size - end;
		}
		return d;
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageViewMatrix().mapRect(r);
		return r;
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	private void fitBase() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		baseMatrix.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// A 2000x1000 bitmap in a 1000x1000 view gets an s of 0.5 and a downward shift of 250
			// to centre it.
			float s = Math.min(w / dw, h / dh);
			baseMatrix.postScale(s, s);
			baseMatrix.postTranslate((w - dw * s) / 2f, (h - dh * s) / 2f);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		setImageMatrix(getImageViewMatrix());
	}

}
