/*
 * A vertical LinearLayout that wraps a subclass-built scrolling view and turns a downward drag,
 * made while that view is at its top, into header zoom. onInterceptTouchEvent takes over the
 * gesture once the drag passes the touch slop and is more vertical than horizontal. onTouchEvent
 * then passes a halved, negative pull distance to pullHeaderToZoom and the listener. On release,
 * smoothScrollToTop and onPullZoomEnd run only if a zoom happened. createRootView is called from
 * this constructor, before subclass field initializers run.
 */
package com.vellalia.patient.view.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉放大：内容滚到顶部后继续下拉时拦截手势，按下拉距离放大头部图片，
 * 松手后头部回弹并回调onPullZoomEnd。子类提供可滚动的根视图和放大方式。
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

	/**
	 * Divides the finger distance, so the header grows half as fast as the drag.
	 */
	private static final float FRICTION = 2.0f;

	protected T mRootView;

	private OnPullZoomListener onPullZoomListener;
	private final int mTouchSlop;
	private boolean isBeingDragged = false;
	private boolean isZooming = false;
	private float mInitialMotionX;
	private float mInitialMotionY;

	public PullToZoomBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRootView = createRootView(context, attrs);
		addView(mRootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
		this.onPullZoomListener = onPullZoomListener;
	}

	protected abstract T createRootView(Context context, AttributeSet attrs);

	/** 根视图是否已在顶部，可以开始下拉放大 */
	protected abstract boolean isReadyForPullStart();

	/** 按下拉量放大头部（newScrollValue为负值，绝对值是下拉距离） */
	protected abstract void pullHeaderToZoom(int newScrollValue);

	/** 头部回弹到原始大小 */
	protected abstract void smoothScrollToTop();

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			// Each gesture decides on its own whether to intercept.
			isBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialMotionX = event.getX();
			mInitialMotionY = event.getY();
			isBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE && isReadyForPullStart()) {
			float dy = event.getY() - mInitialMotionY;
			float dx = event.getX() - mInitialMotionX;
			if (dy > mTouchSlop && dy > Math.abs(dx)) {
				// Resetting the start point to where the drag was recognised makes the zoom begin
				// from zero, not from the slop distance.
				mInitialMotionY = event.getY();
				isBeingDragged = true;
			}
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Claims the down only at the top, so later moves arrive here only when a pull can
				// start.
				if (isReadyForPullStart()) {
					mInitialMotionX = event.getX();
					mInitialMotionY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (isBeingDragged || isReadyForPullStart() && event.getY() - mInitialMotionY > mTouchSlop) {
					isBeingDragged = true;
					// Pulling 100 px down gives -50; moving above the start is clamped to 0.
					int newScrollValue = Math.round(Math.min(mInitialMotionY - event.getY(), 0) / FRICTION);
					pullHeaderToZoom(newScrollValue);
					// Recorded so that release triggers the rebound and end callback only after a
					// real zoom.
					isZooming = true;
					onPullZoomListener.onPullZooming(newScrollValue);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = false;
				if (isZooming) {
					isZooming = false;
					smoothScrollToTop();
					onPullZoomListener.onPullZoomEnd();
					return true;
				}
				break;
		}
		return false;
	}

	public interface OnPullZoomListener {
		void onPullZooming(int newScrollValue);

		void onPullZoomEnd();
	}

}
