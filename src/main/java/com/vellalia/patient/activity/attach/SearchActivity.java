/*
 * Keyword search screen that takes a query from the keyboard's search action or from a tapped
 * history entry, opens DoctorListActivity with it and then closes itself. initAction must run
 * before initView, because the history list it fills is the same list handed to the list adapter;
 * later edits to mHistorys followed by notifyDataSetChanged keep the screen in step. History is
 * read from and written to BaseJSONDataDao under the "lishi" key only when the launching intent's
 * action is "main"; any other launch starts with an empty history that is not saved. One
 * SearchActivityListener instance handles every click, item tap and editor action.
 */
package com.vellalia.patient.activity.attach;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorListActivity;
import com.vellalia.patient.adapter.SearchHistoryListAdapter;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.root.Base2Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends Base2Activity {
	private static final String TAG = SearchActivity.class.getSimpleName();

	/**
	 * Shared handler for the clear icon, the cancel text, the clear-history text, the history list
	 * and the search field; initAction creates it so that it exists before initView registers it.
	 */
	private SearchActivityListener mListener;
	
	/**
	 * Created only when the action is "main"; both the history-clearing click and the save step in
	 * skipDoctorsList go through it.
	 */
	private BaseJSONDataDao jsonDataDao;
	private String mAction;
	/**
	 * The most recent keyword comes first; this same list object backs the history adapter, so it
	 * is changed in place rather than replaced.
	 */
	private List<String> mHistorys;
	
	/** 搜索输入框 */
	private EditText search_editText_search;
	/** 历史搜索栏布局 */
	private LinearLayout search_linear_history;
	/** 历史列表 */
	private ListView search_listView_history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_search);
	    
	    MobclickAgent.onEvent(getApplicationContext(), "searchpage_show");
	    
	    initAction();
	    initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Shows the history panel when there are entries and the prompt image when there are none;
		// this check runs on every resume.
		if(mHistorys.size()==0){
			search_linear_history.setVisibility(View.GONE);
			findViewById(R.id.search_imageView_prompt).setVisibility(View.VISIBLE);
		}else{
			search_linear_history.setVisibility(View.VISIBLE);
			findViewById(R.id.search_imageView_prompt).setVisibility(View.GONE);
		}
	}

	private void initAction() {
		mAction = getIntent().getAction();
		mHistorys = new ArrayList<>();
		mListener = new SearchActivityListener();
		
		if("main".equals(mAction)){
			jsonDataDao = new BaseJSONDataDao(this);
			List<String> strs = jsonDataDao.queryBaseJSONData("lishi");
			if(strs!=null && strs.size()!=0){
				// The stored history is one ";"-joined string in the first row, so "a;b;c" becomes
				// [a, b, c]; at most the first 10 pieces are loaded, so a 12-entry string yields
				// only its first 10.
				String[] values = strs.get(0).split(";");
				if(values.length >= 10){
					for (int i = 0; i < 10; i++) {
						mHistorys.add(values[i]);
					}
				}else{
					for (int i = 0; i < values.length; i++) {
						mHistorys.add(values[i]);
					}
				}
			}
		}
		
	}

	private void initView() {
		// Scale factor against a 640-pixel-wide layout: a 1080-pixel display gives 1.6875, so the
		// title height of 86 becomes (int)145.125 = 145 px.
		float proportion = displayWidth/640f;
		
		//标题
		LinearLayout search_linear_searchTitle = (LinearLayout)findViewById(R.id.search_linear_searchTitle);
		android.widget.LinearLayout.LayoutParams ll_search_linear_searchTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(86*proportion));
		search_linear_searchTitle.setLayoutParams(ll_search_linear_searchTitle);
		search_linear_searchTitle.setPadding((int)(18*proportion), (int)(18*proportion), (int)(18*proportion), (int)(18*proportion));
		search_linear_searchTitle.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		
		//搜索框
		RelativeLayout search_relative_search = (RelativeLayout)findViewById(R.id.search_relative_search);
		android.widget.LinearLayout.LayoutParams lp_search_relative_search = (LinearLayout.LayoutParams) search_relative_search.getLayoutParams();
		lp_search_relative_search.leftMargin = sizeToWin(10);
		
		//输入框
		search_editText_search = (EditText)findViewById(R.id.search_editText_search);
		search_editText_search.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		search_editText_search.setOnEditorActionListener(mListener);
		
		//清空按钮
		ImageView search_imageView_clear = (ImageView)findViewById(R.id.search_imageView_clear);
		search_imageView_clear.setPadding(sizeToWin(15), 0, sizeToWin(15), 0);
		search_imageView_clear.setOnClickListener(mListener);
		
		//取消按钮
		TextView search_textView_cancel = (TextView)findViewById(R.id.search_textView_cancel);
		android.widget.LinearLayout.LayoutParams ll_search_textView_cancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		search_textView_cancel.setLayoutParams(ll_search_textView_cancel);
		search_textView_cancel.setPadding((int)(60*proportion), 0, 0, 0);
		search_textView_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		search_textView_cancel.setOnClickListener(mListener);
		
		//搜索历史
		search_linear_history = (LinearLayout)findViewById(R.id.search_linear_history);
		RelativeLayout.LayoutParams ll_search_linear_history = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		search_linear_history.setLayoutParams(ll_search_linear_history);
		search_linear_history.setPadding((int)(18*proportion), (int)(18*proportion), (int)(18*proportion), (int)(18*proportion));
		search_linear_history.setOrientation(LinearLayout.VERTICAL);
		//搜索历史头
		TextView search_textView_history = (TextView)findViewById(R.id.search_textView_history);
		android.widget.LinearLayout.LayoutParams ll_search_textView_history = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_search_textView_history.topMargin = (int)(32*proportion);
		ll_search_textView_history.bottomMargin = (int)(8*proportion);
		search_textView_history.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeToWin(28));
		search_textView_history.setLayoutParams(ll_search_textView_history);
		//清空历史记录
		TextView search_textView_clear = (TextView)findViewById(R.id.search_textView_clear);
		android.widget.LinearLayout.LayoutParams ll_search_textView_clear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_search_textView_clear.topMargin = (int)(8*proportion);
		search_textView_clear.setLayoutParams(ll_search_textView_clear);
		search_textView_clear.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeToWin(28));
		search_textView_clear.setOnClickListener(mListener);
		
		//历史列表
		search_listView_history = (ListView)findViewById(R.id.search_listView_history);
		// The adapter receives mHistorys itself, which is why skipDoctorsList can edit the list
		// and then only call notifyDataSetChanged.
		SearchHistoryListAdapter historyListAdapter = new SearchHistoryListAdapter(this, mHistorys);
		search_listView_history.setAdapter(historyListAdapter);
		search_listView_history.setOnItemClickListener(mListener);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/******************************************************************************************
	 ***                                     监听器                                        ****
	 ******************************************************************************************/
	public class SearchActivityListener implements View.OnClickListener,AdapterView.OnItemClickListener,TextView.OnEditorActionListener{

		private int viewId;
		
		public SearchActivityListener() {
			super();
		}
		
		public SearchActivityListener(int viewId) {
			super();
			this.viewId = viewId;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.search_imageView_clear://清空搜索框
					search_editText_search.setText("");
					break;
				case R.id.search_textView_cancel://取消搜索
					finish();
					break;
				case R.id.search_textView_clear://清空搜索历史
					// Deletes the stored row and then empties the in-memory list; the panel is
					// hidden directly here because onResume does not run for this click.
					jsonDataDao.deleteBaseJSONData("lishi");
					mHistorys.clear();
					search_linear_history.setVisibility(View.GONE);
					findViewById(R.id.search_imageView_prompt).setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mHistorys directly because the adapter was built on the same list.
			String history = mHistorys.get(position);
			skipDoctorsList(history);
		}

		//输入法搜索键监听
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Other IME actions fall through and return false, which leaves them to the default
			// handling.
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				String keyword = v.getText().toString().trim();
				// Returning true for a blank or whitespace-only query consumes the action, so
				// nothing is searched or saved.
				if(keyword.isEmpty())
					return true;
				skipDoctorsList(keyword);
			}
			return false;
		}
		
	}


	/**
	 * Moves the keyword to the front of the history, opens the doctor list with it, saves the
	 * history when the screen was launched as "main", and finishes. For history [x, y, z] and
	 * keyword y, the loop drops y, the insert gives [y, x, z], and the saved string is "y;x;z".
	 */
	private void skipDoctorsList(String keyword){
		//重复值删除旧值
		for (int i = 0; i < mHistorys.size(); i++) {
			if(keyword.equals(mHistorys.get(i))){
				mHistorys.remove(keyword);
			}
		}
		//将新值保存到第一位
		mHistorys.add(0, keyword);
		((BaseAdapter) search_listView_history.getAdapter()).notifyDataSetChanged();
		//更新数据库
		String saveStr = StringUtils.join(mHistorys.toArray(), ";");
		
		// The doctor list receives the action "search" and the keyword under the extra "keys".
		startActivity(new Intent(this, DoctorListActivity.class)
			.setAction("search")
				.putExtra("keys",keyword));
		
		if("main".equals(mAction)){
			List<String> strs = jsonDataDao.queryBaseJSONData("lishi");
			// Inserts the row the first time and updates it afterwards, so writes always go to a
			// single "lishi" row.
			if(strs.size()==0){
				jsonDataDao.addBaseJSONData("lishi", saveStr);
			}else{
				jsonDataDao.updateBaseJSONData("lishi", saveStr);
			}
		}
		// Because the screen closes here, returning from the doctor list skips this screen.
		finish();
	}
	
}
