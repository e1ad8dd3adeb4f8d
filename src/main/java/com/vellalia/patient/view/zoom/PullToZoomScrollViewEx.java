/*
 * Builds a ScrollView whose single child stacks a header FrameLayout above an optional content
 * view, and zooms by growing that header's height. The zoom view fills the header and the header
 * view sits on its bottom edge, so both follow the height. setHeaderViewSize fixes the resting
 * height that zooming adds to and the rebound animates back to.
 */
package com.vellalia.patient.view.zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 头部可下拉放大的ScrollView：滚动内容为[头部（放大图片+头部视图）, 内容视图]，
 * 下拉时头部增高，放大图片按centerCrop随之放大。
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

	/**
	 * These fields have no initializers on purpose: createRootView assigns them during the base
	 * constructor, and an initializer would overwrite them afterwards.
	 */
	private LinearLayout mScrollContainer;
	private FrameLayout mHeaderContainer;
	private int mHeaderHeight;
	private ValueAnimator mScaleAnimator;

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRootView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mScrollContainer = new LinearLayout(context);
		mScrollContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mScrollContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(mScrollContainer, new ScrollView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return scrollView;
	}

	public void setZoomView(View zoomView) {
		// Index 0 places the zoom view behind any header view, since a FrameLayout draws later
		// children on top.
		mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setHeaderView(View headerView) {
		mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * 头部的原始宽高
	 */
	public void setHeaderViewSize(int width, int height) {
		// Must be set before pulling; it is the base height for both the zoom and the rebound.
		mHeaderHeight = height;
		mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	public void setScrollContentView(View contentView) {
		mScrollContainer.addView(contentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRootView.getScrollY() == 0;
	}

	@Override
	protected void pullHeaderToZoom(int newScrollValue) {
		// A pull that starts during a rebound stops the animation, so the two do not set the
		// height against each other.
		if (mScaleAnimator != null) {
			mScaleAnimator.cancel();
		}
		// With height 300, newScrollValue -50 gives 350.
		setHeaderHeight(mHeaderHeight + Math.abs(newScrollValue));
	}

	@Override
	protected void smoothScrollToTop() {
		int from = mHeaderContainer.getLayoutParams().height;
		// Nothing to animate if the header is not taller than its resting height.
		if (from <= mHeaderHeight) {
			return;
		}
		mScaleAnimator = ValueAnimator.ofInt(from, mHeaderHeight);
		mScaleAnimator.setDuration(200);
		mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mScaleAnimator.start();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

}
