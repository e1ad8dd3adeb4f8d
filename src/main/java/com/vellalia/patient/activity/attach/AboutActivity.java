/*
 * Shows the about screen, sizing the logo, texts and rows with sizeToWin and routing every tap
 * through one shared listener. Back closes the screen. The team and clause entries open
 * WebViewActivity with a title and a "dataKey" extra. The service row opens the dialer with a
 * number from resources, but only when some activity can handle the dial intent. initUtil must run
 * before initView, because initView registers mListener on views; reversing them would register
 * null and make those taps do nothing.
 */
package com.vellalia.patient.activity.attach;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.root.Base2Activity;

/**
 * 关于我们页面
 */
public class AboutActivity extends Base2Activity {

	private static final String TAG = "AboutActivity";

	// 监听对象
	private AboutActivityListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, since each findViewById there searches the
		// content set here.
		setContentView(R.layout.activity_about);

		// 初始化功能参数
		initUtil();

		// 初始化界面
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 描述：初始化工具.
	 */
	private void initUtil() {

		mListener = new AboutActivityListener();
	}

	/**
	 * 描述：初始化界面
	 */
	private void initView() {
		// 找到头部，并初始化
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		// The same listener instance serves every clickable view and tells them apart by view id
		// in onClick.
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("关于我们");
		// The unit is raw pixels, so the value from sizeToWin is used as is instead of being
		// scaled again as sp.
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// 去掉标题栏右边按钮
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		// An alpha of 255 is the maximum, so the title bar background is drawn fully opaque.
		findViewById(R.id.about_include_title).getBackground().setAlpha(255);
		// 中间布局
		ImageView about_imageView_logo = (ImageView) findViewById(R.id.about_imageView_logo);
		// New params replace the ones from XML: a square logo of sizeToWin(200) on each side, 50
		// scaled pixels below the title.
		LinearLayout.LayoutParams lp_about_imageView_logo = new LinearLayout.LayoutParams(
				sizeToWin(200), sizeToWin(200));
		lp_about_imageView_logo.topMargin = sizeToWin(50);
		about_imageView_logo.setLayoutParams(lp_about_imageView_logo);

		TextView about_textView_appCode = (TextView) findViewById(R.id.about_textView_appCode);
		about_textView_appCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));

		// Unlike the other views, these params are edited in place. The cast requires the line's
		// parent to be a LinearLayout, or it throws ClassCastException.
		LinearLayout.LayoutParams lp_about_view_line1 = (LinearLayout.LayoutParams) findViewById(
				R.id.about_view_line1).getLayoutParams();
		lp_about_view_line1.topMargin = sizeToWin(42);

		TextView about_textView_team = (TextView) findViewById(R.id.about_textView_team);
		// The row gets full width and a height of sizeToWin(100), the same height setViewSize
		// gives the contact rows.
		LinearLayout.LayoutParams lp_about_textView_team = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, sizeToWin(100));
		about_textView_team.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		about_textView_team.setLayoutParams(lp_about_textView_team);
		about_textView_team.setPadding(sizeToWin(20), 0, sizeToWin(20), 0);
		about_textView_team.setCompoundDrawablePadding(sizeToWin(20));
		about_textView_team.setOnClickListener(mListener);

		// The WeChat, email and service rows all share this sizing and the click listener.
		setViewSize(findViewById(R.id.about_linear_wx));
		((TextView) findViewById(R.id.about_textView_wx))
				.setCompoundDrawablePadding(sizeToWin(20));
		((TextView) findViewById(R.id.about_textView_wx))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		((TextView) findViewById(R.id.about_textView_wxCode)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));

		setViewSize(findViewById(R.id.about_linear_email));
		((TextView) findViewById(R.id.about_textView_email))
				.setCompoundDrawablePadding(sizeToWin(20));
		((TextView) findViewById(R.id.about_textView_email)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		((TextView) findViewById(R.id.about_textView_emailCode)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));

		setViewSize(findViewById(R.id.about_linear_service));
		((TextView) findViewById(R.id.about_textView_service))
				.setCompoundDrawablePadding(sizeToWin(20));
		((TextView) findViewById(R.id.about_textView_service)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		((TextView) findViewById(R.id.about_textView_serviceNumber))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		// The clause text opens the agreement page through the listener.
		findViewById(R.id.about_textView_clause).setOnClickListener(mListener);
		((TextView) findViewById(R.id.about_textView_clause)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(28));
	}

	/**
	 * 描述：给每个条目进行初始化
	 * 
	 * @param view
	 */
	private void setViewSize(View view) {
		// Replacing the params drops any margins from the XML. Padding is 20 scaled pixels on the
		// left and 25 on the right, with none vertically.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, sizeToWin(100));
		view.setLayoutParams(lp);
		view.setPadding(sizeToWin(20), 0, sizeToWin(25), 0);
		// Each row passed in becomes clickable. Only ids with a matching case in onClick do
		// anything.
		view.setOnClickListener(mListener);
	}

	/**
	 * 设置界面事件监听类
	 */
	class AboutActivityListener implements View.OnClickListener {
		public int viewId;

		@Override
		public void onClick(View v) {
			// Ids with no case, such as the WeChat and email rows registered through setViewSize,
			// fall through the switch and do nothing.
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finish();
				break;
			case R.id.about_textView_team:
				// Both web entries start the same activity and differ only in the title string and
				// the dataKey value ("team" or "agreement").
				startActivity(new Intent(AboutActivity.this,
						WebViewActivity.class).putExtra("title",
						getString(R.string.team_introduction)).putExtra(
						"dataKey", "team"));
				break;
			case R.id.about_textView_clause:
				startActivity(new Intent(AboutActivity.this,
						WebViewActivity.class).putExtra("title",
						getString(R.string.login_text_btn_clause)).putExtra(
						"dataKey", "agreement"));
				break;
			case R.id.about_linear_service:
				// The dial URI comes whole from a string resource and is parsed as is.
				Uri uri = Uri.parse(getResources().getString(
						R.string.string_tel_400));
				Intent intentUri = new Intent(Intent.ACTION_DIAL, uri);
				// 只有存在能处理拨号的应用时才跳转
				boolean isIntentSafe = getPackageManager()
						.queryIntentActivities(intentUri,
								PackageManager.GET_ACTIVITIES).size() > 0;
				if (isIntentSafe) {
					startActivity(intentUri);
				}
				break;
			}
		}
	}
}
