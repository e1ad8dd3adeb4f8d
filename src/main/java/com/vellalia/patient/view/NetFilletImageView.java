/*
 * Clips a Volley NetworkImageView to a rounded rectangle or a circle before the image is drawn.
 * The radius is in pixels, starts at 8 dp and is read on every draw; any negative value selects
 * the circle.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆角网络图片。圆角半径为像素值，-1表示裁成圆形。
 */
public class NetFilletImageView extends NetworkImageView {

	private int radius;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public NetFilletImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default of 8 dp, e.g. 24 px at density 3.
		radius = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置圆角半径（像素），-1为圆形
	 */
	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		if (radius < 0) {
			// Circle centred in the view with the shorter side as diameter: 200 x 100 gives radius
			// 50 at (100, 50).
			clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			rect.set(0, 0, w, h);
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		}
		// Save and restore keep the clip from affecting anything drawn after this view's content.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}

}
