/*
 * A Gallery for viewing images that shares each touch with an external GestureDetector and lets a
 * zoomed selected image take drags. A scroll first goes to the image's panBy while its scale is
 * above its minimum zoom, and only moves the Gallery when panBy returns false. A fling never
 * scrolls freely: a zoomed image absorbs it, otherwise one arrow-key step moves exactly one item.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 图片浏览Gallery：手势交给外部GestureDetector（双击缩放），放大的图片先拖动，
 * 拖到边缘后才翻页，一次滑动只翻一页。
 */
public class PicGallery extends Gallery {

	private GestureDetector detector;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			// The detector sees every event, but Gallery still handles it as well.
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View v = getSelectedView();
		if (v instanceof BaseImageView) {
			BaseImageView image = (BaseImageView) v;
			// panBy takes the opposite of Gallery's scroll distances, which grow the other way.
			if (image.getScale() > image.getMiniZoom() && image.panBy(-distanceX, -distanceY)) {
				return true;
			}
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		View v = getSelectedView();
		if (v instanceof BaseImageView) {
			BaseImageView image = (BaseImageView) v;
			if (image.getScale() > image.getMiniZoom()) {
				return true;
			}
		}
		// Positive velocityX, a rightward fling, selects the previous item; the key event argument
		// is null.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

}
