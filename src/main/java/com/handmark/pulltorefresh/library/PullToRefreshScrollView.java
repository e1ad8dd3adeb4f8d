/*
 * Wraps a ScrollView in the pull-to-refresh base, pulling vertically only. The base asks this
 * class to build the inner ScrollView and its loading layouts. It then polls isReadyForPullStart
 * and isReadyForPullEnd to decide whether a drag at the top or bottom starts a pull. The inner
 * ListenedScrollView forwards each scroll change to whichever ScrollViewListener is set at that
 * moment. It also passes over-scrolls to OverscrollHelper along with the content's scroll range.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.handmark.pulltorefresh.library.internal.ZoomLoadingLayout;

/**
 * The project's pull-to-refresh ScrollView, used in place of the library's own: it reports every
 * scroll of the inner ScrollView to a ScrollViewListener and uses ZoomLoadingLayout for its
 * loading views.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	/**
	 * Null until setOnScrollViewListener is called, and while it is null scrolls are not reported.
	 * It is read on every scroll, so it can be set or replaced at any time.
	 */
	private ScrollViewListener scrollViewListener;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		LoadingLayout layout = new ZoomLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
		// Hidden until a pull shows it, as the library's own layouts are.
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ListenedScrollView(context, attrs);
		// A fixed id lets Android save and restore the inner ScrollView's state.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		// Ready only when a first child exists and the scroll offset reaches the child's height
		// minus this view's height. With a 2000 px child in an 800 px view, that means scrollY of
		// 1200 or more. With no child it is never ready.
		return child != null && mRefreshableView.getScrollY() >= child.getHeight() - getHeight();
	}

	/**
	 * Reports its scroll position changes and hands over-scrolls to the library's
	 * OverscrollHelper, so a fling past either end also shows the loading layout.
	 */
	final class ListenedScrollView extends ScrollView {

		ListenedScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onScrollChanged(int x, int y, int oldx, int oldy) {
			super.onScrollChanged(x, y, oldx, oldy);
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(PullToRefreshScrollView.this, x, y, oldx, oldy);
			}
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			int range = 0;
			if (getChildCount() > 0) {
				// The range is how far the content can scroll inside the padded area, floored at
				// zero. For example, a 2000 px child in an 800 px view with 20 px top and bottom
				// padding gives 2000 - 760 = 1240.
				range = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
			}
			OverscrollHelper.overScrollBy(PullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY, range,
					isTouchEvent);
			return result;
		}
	}

	/**
	 * Told of every scroll of the inner ScrollView, in pixels.
	 */
	public interface ScrollViewListener {
		void onScrollChanged(PullToRefreshScrollView scrollView, int x, int y, int oldx, int oldy);
	}

}
