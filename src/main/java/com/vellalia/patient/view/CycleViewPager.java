/*
 * An auto-rotating image banner built as a Fragment. It creates the pager and the dot row itself,
 * and binds the images either in setData or in onCreateView, whichever comes last. In cycle mode
 * the list holds one padding copy at each end. When a swipe settles on a padding page, the pager
 * jumps silently to the matching real page. A self-rescheduling runnable advances one page per
 * interval, skips a tick while the user drags or just after a release, and stops once isWheel is
 * false.
 */
package com.vellalia.patient.view;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播（布局中声明的Fragment）。循环模式下传入的图片列表首尾各多一张
 * [最后一张, 第1张 … 第n张, 第一张]，滑到首尾的补位页时跳回对应的真实页；
 * 轮播时每隔设定时间自动翻到下一页，手指拖动期间暂停。
 */
public class CycleViewPager extends Fragment {

	/**
	 * Page views in adapter order; in cycle mode, index 0 and the last index are padding copies.
	 */
	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<View> indicators = new ArrayList<View>();
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	private CycleViewPagerHandler handler;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private boolean isScrolling = false;
	private boolean isIndicatorCenter = false;
	private int time = 5000;
	private int currentPosition = 0;
	/**
	 * Uptime at the last drag release or wheel start, used to delay the next automatic turn.
	 */
	private long releaseTime = 0;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			// Needs at least two real images: more than 3 entries in cycle mode (two plus the
			// padding pages), more than 1 otherwise.
			if (isWheel && imageViews.size() > (isCycle ? 3 : 1)) {
				long now = SystemClock.uptimeMillis();
				// Skips this tick if the user let go recently. With time 5000, a release 3000 ms
				// ago gives 3000 > 4500, which is false, so the page stays.
				if (!isScrolling && now - releaseTime > time - 500) {
					// In cycle mode this can land on the trailing padding page, e.g. from 3 to 4
					// of 5; the idle handler then jumps to page 1.
					int next = (currentPosition + 1) % imageViews.size();
					viewPager.setCurrentItem(next, true);
				}
			}
			// Clearing before re-posting keeps only one pending chain, even if setWheel has
			// already queued another.
			handler.removeCallbacks(wheelRunnable);
			if (isWheel) {
				handler.postDelayed(wheelRunnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		root.addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(8);
		indicatorLayout.setPadding(pad, pad, pad, pad);
		// Gravity is fixed from isIndicatorCenter at creation; setIndicatorCenter changes it
		// afterwards through the layout params.
		root.addView(indicatorLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | (isIndicatorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT)));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// Dots follow the real index, so both padding pages light the dot of the image
				// they copy.
				setIndicator(toRealIndex(position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
					return;
				}
				// Idle is reached only after the page animation ends, so the jump below swaps
				// pages without a visible glide.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					releaseTime = SystemClock.uptimeMillis();
					isScrolling = false;
					// 循环模式下落在补位页时跳回真实页
					int max = imageViews.size() - 1;
					// Needs at least 3 entries. With 5 entries, page 0 jumps to 3 and page 4 jumps
					// to 1.
					if (isCycle && max > 1) {
						if (currentPosition == 0) {
							viewPager.setCurrentItem(max - 1, false);
						} else if (currentPosition == max) {
							viewPager.setCurrentItem(1, false);
						}
					}
				}
			}
		});
		// The handler may already exist if setWheel ran before the view was created.
		if (handler == null) {
			handler = new CycleViewPagerHandler(getActivity());
		}
		// Data given by setData before the view existed is bound here.
		if (!imageViews.isEmpty()) {
			bindData();
		}
		return root;
	}

	/**
	 * 是否循环，需在setData之前调用
	 */
	public void setCycle(boolean isCycle) {
		// Read by bindData and toRealIndex, so changing it after binding leaves the dot count and
		// start page as they were.
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置图片；循环模式下列表首尾应各有一张补位图
	 */
	public void setData(List<ImageView> views, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		imageViews.clear();
		imageViews.addAll(views);
		// Before onCreateView the views are only stored; binding happens when the pager exists.
		if (viewPager != null) {
			bindData();
		}
	}

	/**
	 * 是否自动轮播
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		if (handler == null) {
			handler = new CycleViewPagerHandler(getActivity());
		}
		// Restarting the chain here, and through setTime, applies a new interval at once and
		// counts from a fresh releaseTime.
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			releaseTime = SystemClock.uptimeMillis();
			handler.postDelayed(wheelRunnable, time);
		}
	}

	/**
	 * 轮播间隔（毫秒）
	 */
	public void setTime(int time) {
		this.time = time;
		setWheel(isWheel);
	}

	/**
	 * 指示点居中显示（默认靠右）
	 */
	public void setIndicatorCenter() {
		isIndicatorCenter = true;
		if (indicatorLayout == null) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(lp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With isWheel false a runnable that is already running will not re-post, and the line
		// below drops anything still queued.
		isWheel = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void bindData() {
		for (int i = 0; i < imageViews.size(); i++) {
			final int position = i;
			// The index passed to the listener includes padding, so in cycle mode the first real
			// image reports 1.
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(position, v);
				}
			});
		}
		indicatorLayout.removeAllViews();
		indicators.clear();
		// Padding pages get no dot: 5 entries in cycle mode give 3 dots.
		int count = isCycle && imageViews.size() > 2 ? imageViews.size() - 2 : imageViews.size();
		for (int i = 0; i < count; i++) {
			View dot = new View(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			indicatorLayout.addView(dot, lp);
			indicators.add(dot);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		// Cycle mode starts on the first real page, skipping the leading copy.
		currentPosition = isCycle && imageViews.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(toRealIndex(currentPosition));
	}

	/** 页面下标转成指示点下标 */
	private int toRealIndex(int position) {
		if (!isCycle || imageViews.size() <= 2) {
			return position;
		}
		int count = imageViews.size() - 2;
		// The added count keeps the result non-negative. With count 3: page 0 gives 2, page 1
		// gives 0, page 4 gives 0.
		return ((position - 1) % count + count) % count;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// A new oval is built per dot on each change; the selected dot is white and the others
			// are translucent grey.
			dot.setColor(i == selected ? Color.WHITE : Color.argb(0x88, 0x80, 0x80, 0x80));
			indicators.get(i).setBackground(dot);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, dp(7) = 11.
		return (int) (value * getActivity().getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = imageViews.get(position);
			// The adapter reuses the stored ImageView instances instead of creating views, and
			// identity comparison in isViewFromObject matches them.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 图片点击回调，position为列表中的下标（循环模式下第一张真实图为1）
	 */
	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

}
