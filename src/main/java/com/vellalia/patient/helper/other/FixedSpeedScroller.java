/*
 * A Scroller in which every scroll lasts mDuration milliseconds, 250 unless setmDuration changes
 * it.
 */
package com.vellalia.patient.helper.other;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller，用于改变 ViewPager 的切换速度
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration passed in is dropped, so callers such as a ViewPager cannot shorten or
		// lengthen a scroll; call setmDuration before the scroll starts.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
