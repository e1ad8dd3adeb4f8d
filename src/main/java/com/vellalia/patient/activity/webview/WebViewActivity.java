/*
 * Shows a web page inside the app under a blue title bar whose text comes from the launching
 * intent. initUtil reads the action, title, key and URL from the intent. initView builds the title
 * bar and sets up the WebView. refresh then loads either the passed URL (action "banner") or the
 * value of a stored config entry found by key. onCreate must keep this order, because later steps
 * read fields and mWebView that earlier steps fill. Links open in the same view, and both the
 * title-bar back button and the hardware back key step back through page history before leaving
 * the screen.
 */
package com.vellalia.patient.activity.webview;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.db.BaseConfigDao;
import com.vellalia.patient.entity.BaseConfig;
import com.vellalia.patient.root.Base2Activity;

import java.util.List;

/**
 * @desc WebView
 */
public class WebViewActivity extends Base2Activity {

	public static final String TAG = WebViewActivity.class.getSimpleName() ;

	/**
	 * Replaced in initUtil by the intent action, which can be null; refresh compares with
	 * "banner".equals so a null action falls to the config lookup.
	 */
	private String mAction = "";
	/**
	 * Only used when the action is not "banner".
	 */
	private String dataKey = "";
	private String dataUrl = "";
	
	//上下文
	WebViewActivity mActivity ;
	private WebViewOnClickListener activityListener ;
	
	String title;
	WebView mWebView ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		initUtil();
		initView();
		refresh();
	}

	// 刷新数据
	private void refresh() {
		
		if("banner".equals(mAction)){//首页广告
			
			mWebView.loadUrl(dataUrl);
			
		}else{
			// Only the first matching config row is used, and its value is loaded as a URL; a null
			// or empty result leaves the WebView blank.
			BaseConfigDao bcf = new BaseConfigDao(this);
			List<BaseConfig> bcfs = bcf.queryConfigData(dataKey);
			if(bcfs != null && bcfs.size() > 0){
				mWebView.loadUrl(bcfs.get(0).getVal());
			}
		}
	}

	private void initUtil() {

		mActivity = this;
		activityListener = new WebViewOnClickListener();
		
		Intent intent = getIntent();
		if(intent != null){
			// getStringExtra returns null for an absent extra, so any of these fields can end up
			// null.
			mAction=intent.getAction();
			title = intent.getStringExtra("title");
			dataKey = intent.getStringExtra("dataKey");
			dataUrl = intent.getStringExtra("dataUrl");
			
		}
		

	}

	private void initView() {

		// This local shadows the title field, which is why the title text below reads this.title.
		View title = findViewById(R.id.webview_include_title);
		title.setBackgroundColor(getResources().getColor(R.color.bg_blue));

		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);

		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText(this.title);
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.sizeToWin(32));

		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);

		mWebView = (WebView) findViewById(R.id.webview) ;
		// Without a WebViewClient, followed links would leave for an external browser; this client
		// keeps navigation in this view.
		mWebView.setWebViewClient(new CustomWebViewClient()) ;
		mWebView.requestFocusFromTouch() ;
		WebSettings webSettings = mWebView.getSettings() ;
		webSettings.setLoadWithOverviewMode(true) ;
		webSettings.setJavaScriptEnabled(true) ;
		webSettings.setUseWideViewPort(false) ;
		webSettings.supportMultipleWindows();		
		// Uses a cached copy of a page whenever one exists, even an expired one, and goes to the
		// network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);	
		webSettings.setAllowFileAccess(true);		
		webSettings.setNeedInitialFocus(true);		
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);		
		webSettings.setLoadsImagesAutomatically(true);
		
	}

	/**
	 * @desc 在当前 WebView 中打开链接
	 */
	class CustomWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the URL is handled here, after it has been loaded
			// into the same view.
			view.loadUrl(url) ;
			return true ;
		}
		
	}
	
	
	/**
	 * @desc 点击事件
	 */
	class WebViewOnClickListener implements View.OnClickListener{

		public int viewId ;
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.title_imageButton_back:{
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish() ;
				}
				break ;
			}
			default:
				break;
			}
			
		}

	}
	@Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	boolean returnValue = true ;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When the page has history, the back key goes back one page and returns false;
			// otherwise default handling applies.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				returnValue = false;
			} else {
				returnValue = super.onKeyDown(keyCode, event); 
			}
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
     	return returnValue ;
     }

}
