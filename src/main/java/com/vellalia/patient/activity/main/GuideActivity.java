/*
 * Shows a swipeable guide of three full-screen text pages, built in code, each with its own
 * background colour, plus a button that closes the screen. The pager's adapter hands out the same
 * page views from pages every time. A page listener shows the button only on the last page.
 */
package com.vellalia.patient.activity.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.helper.other.RollPageTransformer;
import com.vellalia.patient.root.Base2Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends Base2Activity {

	private static final String[] GUIDES = { "按病找医生，按院找专家", "预约名医，视频问诊", "病历随身，随时查看" };
	/**
	 * Indexed in step with GUIDES, so it must have at least as many entries.
	 */
	private static final int[] COLORS = { 0xff3a9ced, 0xff2fb59a, 0xfffa715f };

	private List<View> pages;
	private Button guide_button_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		pages = new ArrayList<View>();
		for (int i = 0; i < GUIDES.length; i++) {
			TextView page = new TextView(this);
			page.setText(GUIDES[i]);
			page.setTextColor(0xffffffff);
			page.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(44));
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(COLORS[i]);
			pages.add(page);
		}

		guide_button_start = (Button) findViewById(R.id.guide_button_start);
		guide_button_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只从帮助(action "user")进入，结束后返回帮助
				GuideActivity.this.finish();
			}
		});

		ViewPager guide_viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		guide_viewPager.setPageTransformer(false, new RollPageTransformer());
		guide_viewPager.setAdapter(new GuidePagerAdapter());
		guide_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 最后一页显示进入按钮
				guide_button_start.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view is also the key returned by instantiateItem, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the prebuilt view for this position rather than creating a new one;
			// destroyItem detaches it when the pager drops it.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
