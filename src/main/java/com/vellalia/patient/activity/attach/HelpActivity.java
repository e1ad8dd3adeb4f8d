/*
 * Builds a help-and-feedback menu: it sizes the title bar and four rows and routes every tap
 * through one listener that picks a destination by view id. Usage help opens WebViewActivity with
 * a title and the key "help", suggestions open SuggestActivity, and the product guide opens
 * GuideActivity with the action "user". The service row and the phone number both open the dialer
 * on a number taken from resources, but only when some app can handle that dial intent.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.GuideActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.root.Base2Activity;

/**
 * 帮助与反馈，点该界面，服务的用户界面，数据加载在WebView上去
 *
 */
public class HelpActivity extends Base2Activity {
	private final static String TAG = "HelpActivity";
	
	/**
	 * Created in initUtil, which must run before initView so the rows receive a non-null listener.
	 */
	private HelpActivityListener mListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_help);
		
		initUtil();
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
	
	private void initUtil(){
		mListener = new HelpActivityListener();
	}
	
	private void initView(){
		//返回键
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		//title
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("帮助与反馈");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		//title菜单键
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		
		// Forces the included title bar background to full opacity, 255 being the highest Drawable
		// alpha.
		findViewById(R.id.help_include_title).getBackground().setAlpha(255); 
		//使用帮助
		TextView help_textView_useHelp = (TextView) findViewById(R.id.help_textView_useHelp);
		LinearLayout.LayoutParams lp_help_textView_useHelp = (LinearLayout.LayoutParams) help_textView_useHelp.getLayoutParams();
		// Every row gets a fixed height of 90 scaled units, and only this first row gets a top
		// margin to separate the list from the title bar.
		lp_help_textView_useHelp.height = sizeToWin(90);
		lp_help_textView_useHelp.topMargin = sizeToWin(20);
		help_textView_useHelp.setPadding(sizeToWin(40), 0, sizeToWin(25), 0);
		help_textView_useHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		help_textView_useHelp.setOnClickListener(mListener);
		//意见建议
		TextView help_textView_suggest = (TextView) findViewById(R.id.help_textView_suggest);
		LinearLayout.LayoutParams lp_help_textView_suggest = (LinearLayout.LayoutParams) help_textView_suggest.getLayoutParams();
		lp_help_textView_suggest.height = sizeToWin(90);
		help_textView_suggest.setPadding(sizeToWin(40), 0, sizeToWin(25), 0);
		help_textView_suggest.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		help_textView_suggest.setOnClickListener(mListener);
		//产品教学
		TextView help_textView_guide = (TextView) findViewById(R.id.help_textView_guide);
		LinearLayout.LayoutParams lp_help_textView_guide = (LinearLayout.LayoutParams) help_textView_guide.getLayoutParams();
		lp_help_textView_guide.height = sizeToWin(90);
		help_textView_guide.setPadding(sizeToWin(40), 0, sizeToWin(25), 0);
		help_textView_guide.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		help_textView_guide.setOnClickListener(mListener);
		//客服热线
		TextView help_textView_service = (TextView) findViewById(R.id.help_textView_service);
		// This row's parent is a RelativeLayout, so its params are cast to
		// RelativeLayout.LayoutParams. The cast must match the parent type in the layout, or it
		// throws ClassCastException.
		RelativeLayout.LayoutParams lp_help_textView_service = (RelativeLayout.LayoutParams) help_textView_service.getLayoutParams();
		lp_help_textView_service.height = sizeToWin(90);
		help_textView_service.setPadding(sizeToWin(40), 0, sizeToWin(25), 0);
		help_textView_service.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		help_textView_service.setOnClickListener(mListener);
		//电话
		TextView help_textView_phone = (TextView)findViewById(R.id.help_textView_phone);
		// The phone number view has only right padding, unlike the rows, which are padded on the
		// left as well.
		help_textView_phone.setPadding(0, 0, sizeToWin(70), 0);
		help_textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		help_textView_phone.setOnClickListener(mListener);
	}
	
	class HelpActivityListener implements View.OnClickListener{
		public int viewId;
		@Override
		public void onClick(View v) {
			Intent intent = null;
			boolean isIntentSafe = false;
			// Views with unmatched ids fall through every case and do nothing.
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				HelpActivity.this.finish();
				break;
			case R.id.help_textView_useHelp:
				startActivity(
					new Intent(HelpActivity.this, WebViewActivity.class)
					.putExtra("title", getString(R.string.text_help))
					.putExtra("dataKey", "help"));
				break;
			case R.id.help_textView_suggest:
				startActivity(
					new Intent(HelpActivity.this, SuggestActivity.class));
				break;
			case R.id.help_textView_guide:
				startActivity(
					new Intent(HelpActivity.this, GuideActivity.class).setAction("user"));
				break;
			case R.id.help_textView_service:
			// Both the service row and the phone number fall into the same dial branch.
			case R.id.help_textView_phone:
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is needed.
				Uri uri = Uri.parse(getResources().getString(R.string.string_tel_400));  
				intent = new Intent(Intent.ACTION_DIAL, uri);
				// On a device with no dialer, starting the intent anyway would throw
				// ActivityNotFoundException, so the tap then does nothing.
				isIntentSafe = (getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size()>0);//检查是否有打电话的Activity
				if(isIntentSafe){
					startActivity(intent);
				}
				
				break;
			}
		}
	}
}
