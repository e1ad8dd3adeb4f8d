/*
 * Shows the terms of use: a title bar with a back button and no menu button, over a WebView that
 * loads an HTML page bundled in the app's assets. getClause is a separate helper that reads the
 * text of a data element from an XML resource. The listener only handles the back button, which
 * finishes the activity.
 */
package com.vellalia.patient.activity.user;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellalia.patient.R;
import com.vellalia.patient.root.Base2Activity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 使用条款
 */
public class ClauseActivity extends Base2Activity {
	private ClauseActivityListener activityListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);
		// initUtil must come first, because initView passes activityListener to the back button.
		initUtil();
		initView();
	}
	/**
	 * 获取工具
	 */
	private void initUtil() {
		activityListener = new ClauseActivityListener();
	}
	/**
	 * 初始化页面
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("使用条款");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		View view = findViewById(R.id.clause_include_title);
		// Sets the title background drawable fully opaque.
		view.getBackground().setAlpha(0xFF);

		WebView clause_webVeiw_content = (WebView) findViewById(R.id.clause_webVeiw_content);
		// JavaScript is enabled, and pages without a declared charset are decoded as UTF-8; the
		// page itself is read from the app's assets folder.
		clause_webVeiw_content.getSettings().setJavaScriptEnabled(true);
		clause_webVeiw_content.getSettings().setDefaultTextEncodingName("UTF-8") ;
		clause_webVeiw_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		clause_webVeiw_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		clause_webVeiw_content.loadUrl("file:///android_asset/html/register_treaty.htm");
	}
	/**
	 * 使用条款
	 */
	private String getClause() {
		// Walks the XML events of R.xml.en_clause and returns the text of the last data start tag,
		// since each match overwrites clause. It returns null if there is no such tag, or if
		// parsing or reading fails, because the exceptions are only printed.
		String clause = null;
		XmlPullParser parser = getResources().getXml(R.xml.en_clause);
		//parser.next()开始就是从从整个XML文档开始扫描(跳过开始标记START_DOCUMENT),
		// 解析到节点开始标记或节点内容就结束，并把当前事件类型返回
		try {
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				// getName gives null for non-tag events, but the name is only dereferenced in the
				// START_TAG case, where it is set.
				String name = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (name.equals("data")) {
							clause = parser.nextText();
						}
						break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return clause;
	}
	/**
	 * 监听
	 */
	class ClauseActivityListener implements OnClickListener {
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
	}
}
