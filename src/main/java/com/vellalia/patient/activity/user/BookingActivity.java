/*
 * Shows the user's bookings as two pages, current and history, in a ViewPager whose selection is
 * kept in step with two radio tabs. One listener object serves the back button, both tabs and the
 * pager. Selecting a page checks its tab, and checking a tab moves the pager to its page. The
 * pager's adapter builds both pages from the same list fragment type and tells them apart by a
 * boolean argument. initUtil must run before initView, because initView hands the listener to
 * every widget.
 */
package com.vellalia.patient.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.fragment.BookingListFragment;
import com.vellalia.patient.root.Base2FragmentActivity;

public class BookingActivity extends Base2FragmentActivity {
	@SuppressWarnings("unused")
	public static final String TAG = "BookingActivity";
	/**
	 * Created in initUtil and shared by every widget wired in initView; it is null until initUtil
	 * runs.
	 */
	private BookingActivityOnClickListener activityListener;

	RadioButton currentTab;
	RadioButton historyTab;
	ViewPager viewPager;

	/**
	 * Cached by the adapter so each page reuses one fragment instance; each stays null until the
	 * adapter first asks for its page.
	 */
	BookingListFragment frgCurrent;
	BookingListFragment frgHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, (String) null);
		setContentView(R.layout.activity_booking);
		MobclickAgent.onEvent(getApplicationContext(), "myorder_show");
		// Order matters: initView registers activityListener, which initUtil creates, so swapping
		// these calls would register null listeners.
		initUtil();
		initView();
	}

	/**
	 * 获取工具
	 */
	private void initUtil() {
		activityListener = new BookingActivityOnClickListener();
	}

	/**
	 * 初始化页面
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		View title = findViewById(R.id.booking_include_title);
		title.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText(getString(R.string.my_booking));
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));

		currentTab = (RadioButton) findViewById(R.id.booking_tab_current);
		currentTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		currentTab.setOnCheckedChangeListener(activityListener);
		historyTab = (RadioButton) findViewById(R.id.booking_tab_history);
		historyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		historyTab.setOnCheckedChangeListener(activityListener);

		viewPager = (ViewPager) findViewById(R.id.booking_pager);
		// Page 0 is current bookings and page 1 is history; these indexes must match the ones used
		// in onPageSelected and onCheckedChanged.
		viewPager.setAdapter(new BookingPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(activityListener);
	}

	/**
	 * 监听
	 */
	class BookingActivityOnClickListener implements OnClickListener,
			ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swiping to page 1 checks historyTab, which fires onCheckedChanged and asks the pager
			// for page 1, the page already shown.
			switch (position) {
			case 0:
				currentTab.setChecked(true);
				break;
			case 1:
				historyTab.setChecked(true);
				break;
			default:
				break;
			}

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Events with isChecked false are ignored, so only a tab becoming checked moves the
			// pager; for example, checking the history tab moves to page 1.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.booking_tab_current:
					viewPager.setCurrentItem(0);
					break;
				case R.id.booking_tab_history:
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		}


	}

	class BookingPagerAdapter extends FragmentPagerAdapter {

		public BookingPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 fall through and return null; getCount keeps requests
			// to those two.
			Fragment frg = null;
			Bundle bundle = null;
			switch (position) {
			case 0:
				if (null == frgCurrent) {
					frgCurrent = new BookingListFragment();
				}
				bundle = new Bundle();
				// The fragment reads its mode from the key Boolean.class.getName(): true for page
				// 0 and false for page 1. The arguments are set anew every time getItem runs.
				bundle.putBoolean(Boolean.class.getName(), true);
				frgCurrent.setArguments(bundle);
				frg = frgCurrent;
				break;
			case 1:
				if (null == frgHistory) {
					frgHistory = new BookingListFragment();
				}
				bundle = new Bundle();
				bundle.putBoolean(Boolean.class.getName(), false);
				frgHistory.setArguments(bundle);
				frg = frgHistory;
				break;
			}
			return frg;
		}

	}
}
