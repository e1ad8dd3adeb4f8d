/*
 * Animates two translucent sine waves flowing rightward across the view, each filling the area
 * below its curve. The phase comes from the uptime clock, and every draw schedules the next one 30
 * ms later, so the animation runs without a timer. The rear wave sits a quarter period ahead, a
 * little higher and with smaller amplitude.
 */
package com.vellalia.patient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波：两层半透明正弦波从左向右流动，填满波线以下的区域。
 */
public class WaveView extends View {

	private static final long FRAME_DELAY = 30;

	private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frontPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
		behindPaint.setColor(Color.argb(0x44, 0x41, 0xb5, 0xf6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Returning before postInvalidateDelayed ends the frame loop until something else
		// invalidates the view.
		if (w == 0 || h == 0) {
			return;
		}
		// One full cycle every 4000 ms: 1000 ms into a cycle gives a phase of π/2.
		double phase = (SystemClock.uptimeMillis() % 4000) / 4000.0 * 2 * Math.PI;
		drawWave(canvas, w, h, h * 0.55f, h * 0.08f, phase + Math.PI / 2, behindPaint);
		drawWave(canvas, w, h, h * 0.6f, h * 0.1f, phase, frontPaint);
		postInvalidateDelayed(FRAME_DELAY);
	}

	private void drawWave(Canvas canvas, int w, int h, float baseY, float amplitude, double phase, Paint paint) {
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			// One sine period spans the width, and subtracting a growing phase shifts the crest
			// rightward over time.
			double angle = 2 * Math.PI * x / w - phase;
			path.lineTo(x, (float) (baseY + amplitude * Math.sin(angle)));
		}
		// Starting at the bottom-left and closing along the bottom edge fills everything under the
		// curve.
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, paint);
	}

}
