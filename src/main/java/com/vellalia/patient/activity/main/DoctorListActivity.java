/*
 * Android screen that lists doctors from a paged server search and lets the user narrow it by
 * keyword, city, department and sort order. Startup runs initUtil, initData and then initView: the
 * launching intent can preset the department filter, and the filter tabs are built from locally
 * stored JSON. The filter fields (department, subdept, location, reverse) and the page counter
 * index are shared state that every search path sets before calling searchDoctorOrDisease. That
 * method posts the request, and setDoctorList appends the returned page to mDoctors, the same list
 * the adapter displays.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.DoctorListAdapter;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.entity.City;
import com.vellalia.patient.entity.Department;
import com.vellalia.patient.entity.SearchMetadata;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.CityListFilterView;
import com.vellalia.patient.view.DepListFilterView;
import com.vellalia.patient.view.ExpandTabView;
import com.vellalia.patient.view.SortListFilterView;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.FindDoctorVo;
import com.vellalia.patient.vo.SearchTermVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生列表
 */
public class DoctorListActivity extends Base2Activity {
	/**
	 * Log tag used when a search request fails.
	 */
	private static final String TAG = "DoctorListActivity";

	/**
	 * Search bar container; initView sizes it and showOrHideTitle toggles its visibility.
	 */
	private LinearLayout doctors_linear_searchTitle;
	private EditText doctors_editText_search;
	private ExpandTabView doctors_expandTabView_condition; // 条件筛选
	private View doctors_include_failed; // 数据加载失败显示页面
	private View layout_data_null; // 数据为空显示页面
	private PullToRefreshListView doctors_listView_list; // PullToRefreshListView 代替ListView实现加载更多

	/** 搜索栏是否显示 */
	private boolean titleIsShow = true;
	/**
	 * Slides the search bar down from 15% of the parent height above its place; mTransTitleHide
	 * runs the reverse movement.
	 */
	private TranslateAnimation mTransTitleShow;
	private TranslateAnimation mTransTitleHide;
	/** 医生列表 */
	private List<SearchMetadata> mDoctors;
	/** 列表适配器 */
	private DoctorListAdapter mAdapter;
	/**
	 * One listener object handles clicks, pull-to-refresh, focus, touch and keyboard actions for
	 * this screen.
	 */
	private DoctorListListener mListener;
	private InputMethodManager mInputMethodManager;
	/**
	 * Intent action read once in initUtil; the "search" value is consumed in onResume and then
	 * cleared.
	 */
	private String mAction;
	/** 页面 */
	private int index = 1;
	/** 搜索关键字 */
	private String keys = "";
	/** 医院科室 */
	private String department = "";
	/**
	 * Child department id sent as "subdept"; onRefresh clears department whenever it sets this
	 * from a child selection.
	 */
	private String subdept = "";
	/** 地区 */
	private String location = "";
	/** 排序　*/
	private String reverse = "";
	/** 疾病 */
	private String disease = "";

	/**
	 * Parent department id from a "dep2" launch, used only to preselect the department tab and
	 * never sent to the server.
	 */
	private String superDepId = "";
	/** 总页数 */
	private int sumPage;
	/**
	 * City list from the stored filter data; tab position p above 0 maps to cities.get(p - 1)
	 * because "全部城市" is prepended.
	 */
	private List<City> cities;
	/**
	 * Top-level departments, offset by one from the tab's positions because "全部科室" is prepended
	 * there.
	 */
	private List<Department> departments;
	/**
	 * Filter views in tab order (0 city, 1 department, 2 sort); getPosition relies on this order
	 * to identify the tab.
	 */
	private ArrayList<View> mViewArray;

	/**
	 * Message 1 ends the pull-to-refresh state; onPullUpToRefresh posts it here instead of calling
	 * onRefreshComplete inside its own callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					doctors_listView_list.onRefreshComplete();
					break;
				}
				default: {

					break;
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUtil must run before initView because initView registers mListener and
		// createSearchView reads the department ids that initUtil takes from the intent; initData
		// must precede the adapter creation that wraps mDoctors.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctors);

		MobclickAgent.onEvent(getApplicationContext(), "doclistpage_show");

		initUtil();
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When started from the home search, the keyword is copied into the box once because
		// searchDoctorOrDisease reads it from there.
		if ("search".equals(mAction)) { // 由主页搜索进入
			keys = getIntent().getStringExtra("keys");
			doctors_editText_search.setText(keys);
			// Puts the cursor after the copied keyword; clearing mAction below stops later resumes
			// from overwriting what the user typed.
			doctors_editText_search.setSelection(keys.length());
			mAction = null;
		}
		// The list is cleared and reloaded from page 1 with the current filters every time the
		// page returns to the foreground.
		index = 1;
		mDoctors.clear();
		searchDoctorOrDisease();
	}

	@Override
	protected void onDestroy() {

		MobclickAgent.onEvent(getApplicationContext(), "doclistpage_clickcancel");
		super.onDestroy();
	}

	/**
	 * A "dep" launch presets the department that is sent to the server. A "dep2" launch stores the
	 * parent id only for tab preselection and the child id as subdept.
	 */
	private void initUtil() {
		mListener = new DoctorListListener();
		mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mAction = getIntent().getAction();
		if ("dep".equals(mAction)) { // 由科室跳转
			department = getIntent().getStringExtra("dep");
		} else if ("dep2".equals(mAction)) { // 由科室跳转
			superDepId = getIntent().getStringExtra("dep");
			subdept = getIntent().getStringExtra("dep2");
		}

		/**
		 * 显示和隐藏搜索栏时的动画
		 */
		mTransTitleShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -0.15f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mTransTitleShow.setDuration(300);

		mTransTitleHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
				-0.15f);
		mTransTitleHide.setDuration(300);
	}

	/**
	 * The adapter keeps this list, so it is only cleared or appended to, never replaced.
	 */
	private void initData() {
		mDoctors = new ArrayList<SearchMetadata>();
		mViewArray = new ArrayList<View>();
	}

	/**
	 * Applies computed sizes to the header views, wires every control to mListener, creates the
	 * spare empty and failure views, and builds the filter tabs.
	 */
	private void initView() {
		ImageButton doctors_imageButton_back = (ImageButton) findViewById(R.id.doctors_imageButton_back);
		doctors_imageButton_back.setOnClickListener(mListener);
		doctors_linear_searchTitle = (LinearLayout) findViewById(R.id.doctors_linear_searchTitle);
		doctors_linear_searchTitle.setBackgroundColor(getResources().getColor(
				R.color.bg_blue));
		RelativeLayout.LayoutParams rl_doctors_linear_searchTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sizeToWin640(87));
		doctors_linear_searchTitle.setLayoutParams(rl_doctors_linear_searchTitle);
		doctors_linear_searchTitle.setPadding(sizeToWin640(18),
				sizeToWin640(18), sizeToWin640(18), sizeToWin640(18));

		RelativeLayout doctors_relative_search = (RelativeLayout) findViewById(R.id.doctors_relative_search);
		LinearLayout.LayoutParams lp_doctors_relative_search = (LinearLayout.LayoutParams) doctors_relative_search.getLayoutParams();
		lp_doctors_relative_search.height = sizeToWin(50);
		lp_doctors_relative_search.leftMargin = sizeToWin(10);

		doctors_editText_search = (EditText) findViewById(R.id.doctors_editText_search);
		doctors_editText_search.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		doctors_editText_search.setOnClickListener(mListener);
		doctors_editText_search.setOnFocusChangeListener(mListener);
		doctors_editText_search.setOnEditorActionListener(mListener);

		ImageView doctors_imageView_clear = (ImageView) findViewById(R.id.doctors_imageView_clear);
		doctors_imageView_clear.setPadding(sizeToWin(15), 0, sizeToWin(15), 0);
		doctors_imageView_clear.setOnClickListener(mListener);

		TextView doctors_textView_cancle = (TextView) findViewById(R.id.doctors_textView_cancle);
		LinearLayout.LayoutParams ll_doctors_textView_cancle = (LinearLayout.LayoutParams) doctors_textView_cancle.getLayoutParams();
		ll_doctors_textView_cancle.leftMargin = sizeToWin640(18);
		doctors_textView_cancle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		doctors_textView_cancle.setLayoutParams(ll_doctors_textView_cancle);
		doctors_textView_cancle.setOnClickListener(mListener);

		doctors_expandTabView_condition = (ExpandTabView) findViewById(R.id.doctors_expandTabView_condition);
		RelativeLayout.LayoutParams rl_doctors_expandTabView_condition = (RelativeLayout.LayoutParams) doctors_expandTabView_condition.getLayoutParams();
		rl_doctors_expandTabView_condition.height = sizeToWin640(90);
		doctors_expandTabView_condition.setLayoutParams(rl_doctors_expandTabView_condition);

		// The failure and empty layouts are inflated without a parent and are used only as the
		// list's empty view.
		doctors_include_failed = LayoutInflater.from(this).inflate(R.layout.layout_data_failed, null);
		doctors_include_failed.findViewById(R.id.failed_button_update).setOnClickListener(mListener);
		layout_data_null = LayoutInflater.from(this).inflate(R.layout.layout_data_null, null);

		doctors_listView_list = (PullToRefreshListView) findViewById(R.id.doctors_listView_list);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		doctors_listView_list.setMode(PullToRefreshBase.Mode.BOTH);
		doctors_listView_list.setOnRefreshListener(mListener); // 设置刷新
		// Touching the list hides the keyboard.
		doctors_listView_list.setOnTouchListener(mListener);

		mAdapter = new DoctorListAdapter(this, mDoctors);
		doctors_listView_list.setAdapter(mAdapter);

		createSearchView(); // 地区、科室筛选菜单

		// 如果网络不可用
		if (!AppUtil.isNetworkConnected(this)) {
			doctors_listView_list.setEmptyView(doctors_include_failed);
		}
	}

	/**
	 * 地区、科室筛选菜单
	 */
	private void createSearchView() {
		// If no "tiaojian" data is stored, this returns early and leaves mViewArray empty, so
		// getPosition later returns -1 and no filter can be chosen.
		BaseJSONDataDao jsonDataDao = new BaseJSONDataDao(this);
		List<String> strs = jsonDataDao.queryBaseJSONData("tiaojian");
		if (strs == null || strs.size() == 0) {
			return;
		} else {
			String str = strs.get(0);
			SearchTermVo searchTermVo = JSONObject.parseObject(str, SearchTermVo.class);

			cities = searchTermVo.getCity();
			List<String> cityItems = new ArrayList<String>();
			// Index 0 means no city filter; onRefresh turns it into an empty location.
			cityItems.add("全部城市");
			for (int i = 0; i < cities.size(); i++) {
				cityItems.add(cities.get(i).getCity());
			}
			final CityListFilterView viewCity = new CityListFilterView(this,
					cityItems);
			viewCity.setOnSelectListener(new CityListFilterView.OnSelectListener() {

				@Override
				public void getValue(String showText, int position) {
					onRefresh(viewCity, showText, -1, position);
				}
			});

			departments = searchTermVo.getDepartment();

			List<Department> depItems = new ArrayList<Department>();
			// Synthetic "all departments" entry at index 0; selecting it clears both department
			// fields in onRefresh.
			Department dep = new Department();
			dep.setAlias("全部科室");
			dep.setId("0");
			depItems.add(dep);
			depItems.addAll(departments);

			// 为有子科室的科室添加“全部”子项
			for (int i = 1; i < depItems.size(); i++) {
				Department depChild = new Department();
				if (!"其它".equals(depItems.get(i).getAlias()) && depItems.get(i).getChild().size() != 0) {
					depChild.setAlias("全部" + depItems.get(i).getAlias());
					depChild.setId("0");
					depItems.get(i).getChild().add(0, depChild);
				}
			}
			// With no department preset, the tab opens on "全部科室" and its first child.
			int defPosition = 0;
			int defPositionChild = 0;

			// 判断是否是经科室进入
			if ((department != null && !department.isEmpty()) || (superDepId != null && !superDepId.isEmpty())) {
				for (int i = 0; i < depItems.size(); i++) {
					Department depSuper = depItems.get(i);

					// Finds the preset department's row and, for a "dep2" launch, its child.
					// Example: dep "5" and dep2 "12" give the row holding id "5" and the index of
					// child "12", which includes the inserted "全部" entry at 0.
					if (department.equals(depSuper.getId()) || superDepId.equals(depSuper.getId())) {
						defPosition = i;
						if (subdept != null && !subdept.isEmpty()) {
							List<Department> depChilds = depSuper.getChild();

							if (depChilds != null) {
								for (int j = 0; j < depChilds.size(); j++) {
									Department depChild = depChilds.get(j);
									if (depChild != null && subdept.equals(depChild.getId()))
										defPositionChild = j;
								}
							}
						}

					}
				}
			}
			final DepListFilterView viewDep = new DepListFilterView(this, depItems, defPosition, defPositionChild);
			viewDep.setOnSelectListener(new DepListFilterView.OnSelectListener() {
				@Override
				public void getValue(String showText, int superPosition, int position) {
					onRefresh(viewDep, showText, superPosition, position);
				}
			});

			// Positions 0, 1 and 2 become reverse "", "false" and "true" in onRefresh.
			List<String> sortItems = new ArrayList<String>();
			sortItems.add("智能排序");
			sortItems.add("升序");
			sortItems.add("降序");
			final SortListFilterView viewSort = new SortListFilterView(this,
					sortItems);
			viewSort.setOnSelectListener(new SortListFilterView.OnSelectListener() {

				@Override
				public void getValue(String showText, int position) {
					onRefresh(viewSort, showText, -1, position);
				}
			});

			mViewArray.add(viewCity);
			mViewArray.add(viewDep);
			mViewArray.add(viewSort);

			ArrayList<String> mTextArray = new ArrayList<String>();
			mTextArray.add("城市");
			mTextArray.add("科室");
			mTextArray.add("降序");

			doctors_expandTabView_condition.setValue(mTextArray, mViewArray);
			doctors_expandTabView_condition.setTitle("城市", 0);
			// The department tab title comes from viewDep so that a preselected department is
			// shown.
			doctors_expandTabView_condition.setTitle(viewDep.getShowText(), 1);
			doctors_expandTabView_condition.setTitle("降序", 2);
			// Tab clicks are only reported to analytics; the filtering itself happens in
			// onRefresh.
			doctors_expandTabView_condition.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {

				@Override
				public void onClick(int selectPosition, boolean isChecked) {
					switch (selectPosition) {
						case 0: {
							MobclickAgent.onEvent(getApplicationContext(), "doclistpage_clickregion");
							break;
						}

						case 1: {
							MobclickAgent.onEvent(getApplicationContext(), "doclistpage_clickdepartment");
							break;
						}
						case 2: {
							MobclickAgent.onEvent(getApplicationContext(), "doclistpage_clicksort");
							break;
						}

						default: {
							break;
						}

					}
				}
			});
		}
	}

	/**
	 * Shared callback of the three filter views: it closes the open popup, updates the tab title,
	 * maps the selection to filter fields, then reloads from page 1. superPosition counts the
	 * synthetic "全部科室", hence superPosition - 1. Example: superPosition 2 with "全部内科" sends
	 * departments.get(1)'s id. Child pos 3 sends that child's id as subdept and clears department.
	 */
	private void onRefresh(View view, String showText, int superPosition, int pos) {
		doctors_expandTabView_condition.onPressBack();
		int position = getPosition(view);
		// getPosition returns -1 for an unknown view, so the title is only updated for a known tab
		// and only when the text changed.
		if (position >= 0 && !doctors_expandTabView_condition.getTitle(position).equals(showText)) {
			doctors_expandTabView_condition.setTitle(showText, position);
		}
		if (position == 0) {
			if (pos == 0) {
				location = "";
			} else {
				// Example: city tab position 3 sends cities.get(2).getCode().
				location = cities.get(pos - 1).getCode();
			}
		} else if (position == 1) {

			if (showText.contains("全部")) {
				subdept = "";
				if ("全部科室".equals(showText)) {
					department = "";
				} else {
					department = departments.get(superPosition - 1).getId();
				}

			} else {
				// A department with children sends only the chosen child id; a childless
				// department sends its own id.
				if (departments.get(superPosition - 1).getChild().size() != 0) {
					subdept = departments.get(superPosition - 1).getChild()
							.get(pos).getId();
					department = "";
				} else {
					department = departments.get(superPosition - 1).getId();
					subdept = "";
				}
			}

		} else if (position == 2) {
			if (pos == 0) { // 智能排序
				reverse = "";
			} else if (pos == 1) { // 升序排序
				reverse = "false";
			} else if (pos == 2) { // 降序排序
				reverse = "true";
			}
		}
		index = 1;
		mDoctors.clear();
		searchDoctorOrDisease();

	}


	/**
	 * Compares by identity, so only the exact view instances stored in mViewArray are matched.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 搜索医生
	 */
	private void searchDoctorOrDisease() {
		// The keyword is always re-read from the search box, so any refresh or filter change
		// includes the text currently typed, even if it was never submitted.
		keys = doctors_editText_search.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		// Only non-empty filters are sent; index is always sent.
		if (keys != null && !keys.isEmpty()) {
			params.put("keys", keys);
		}
		if (department != null && !department.isEmpty()) {
			params.put("department", department);
		}
		if (subdept != null && !subdept.isEmpty()) {
			params.put("subdept", subdept);
		}
		if (location != null && !location.isEmpty()) {
			params.put("location", location);
		}
		if (disease != null && !disease.isEmpty()) {
			params.put("disease", disease);
		}
		if (reverse != null && !reverse.isEmpty()) {
			params.put("reverse", reverse);
		}
		params.put("index", String.valueOf(index));

		appReqToPost(ApiUrl.MAIN_FIND, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
					case REQ_OK: { // 成功
						doctors_listView_list.onRefreshComplete();
						setDoctorList(res);
						break;
					}
					case REQ_ERR: { // 失败
						doctors_listView_list.onRefreshComplete();
						// Undoes the page advance made by a pull-up so the next pull-up requests
						// the same page again; page 1 is never decremented.
						if (index > 1) {
							index--;
						}
						ToastUtil.showShortToast(DoctorListActivity.this, "请稍后重试");
						// The empty view shows only while the list has no rows, so a failed next
						// page keeps the rows already loaded.
						doctors_listView_list.setEmptyView(doctors_include_failed);
						Log.i(TAG, "-->" + err.getMessage());
						break;
					}
					default: {

						break;
					}
				}
			}
		});
	}

	private void setDoctorList(String res) {
		// Reads only the status code first, and parses the full FindDoctorVo only on SUCCESS.
		AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
			case SUCCESS:
				FindDoctorVo findDoctorVo = JSONObject.parseObject(res, FindDoctorVo.class);
				// Appends the page. Reset paths clear mDoctors beforehand, while pull-up does not,
				// so successive pages accumulate.
				mDoctors.addAll(findDoctorVo.getPage().getResult());
				mAdapter.notifyDataSetChanged();
				// Upper bound used by onPullUpToRefresh. Until the first success it stays 0, and
				// any pull-up reports there is no more data.
				sumPage = findDoctorVo.getPage().getTotalPage();
				if (mDoctors.size() == 0) {
					doctors_listView_list.setEmptyView(layout_data_null);
				}
				break;
			case FAILED:
				ToastUtil.showShortToast(this, "请稍后重试");
				doctors_listView_list.setEmptyView(doctors_include_failed);
				break;
			case SRVICEERR:
				ToastUtil.showShortToast(this, "请稍后重试");
				doctors_listView_list.setEmptyView(doctors_include_failed);
				break;
			default:
				break;
		}
	}

	/**
	 * Making the box unfocusable drops its focus, which hides the cancel text through
	 * onFocusChange; the box's click handler has to make it focusable again.
	 */
	public void hideSoftInput() {
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(doctors_editText_search.getWindowToken(), 0);
		}
		doctors_editText_search.setFocusable(false);
	}

	/**
	 * 隐藏和显示搜索框的标题
	 */
	private void showOrHideTitle() {
		// Hide starts the animation before setting GONE, and show sets VISIBLE before animating,
		// so each animation has a visible view to run on.
		if (titleIsShow) {
			titleIsShow = false;
			doctors_linear_searchTitle.startAnimation(mTransTitleHide);// 动画
			doctors_linear_searchTitle.setVisibility(View.GONE);
		} else {
			titleIsShow = true;
			doctors_linear_searchTitle.setVisibility(View.VISIBLE);
			doctors_linear_searchTitle.startAnimation(mTransTitleShow);// 动画

		}
	}

	/**
	 * The fields viewId and lastDown are not read by any method of this listener.
	 */
	class DoctorListListener implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener {
		public int viewId;
		private int lastDown;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.doctors_imageButton_back: { // 返回
					DoctorListActivity.this.finish();
					break;
				}
				case R.id.doctors_editText_search: { // 搜索栏
					// 选中获取焦点
					MobclickAgent.onEvent(getApplicationContext(), "doclistpage_clicksearch");
					// Focus is restored here because hideSoftInput turned it off; the keyboard is
					// then opened.
					doctors_editText_search.setFocusable(true);
					doctors_editText_search.setFocusableInTouchMode(true);
					doctors_editText_search.requestFocus();
					doctors_editText_search.findFocus();
					mInputMethodManager.showSoftInput(doctors_editText_search, InputMethodManager.SHOW_FORCED);
					break;
				}
				case R.id.doctors_imageView_clear: { // 清空文本
					// Clears the keyword without reloading; the next search or refresh sends no
					// keyword.
					doctors_editText_search.setText("");
					findViewById(R.id.doctors_textView_cancle).setVisibility(View.GONE);
					break;
				}
				case R.id.doctors_textView_cancle: { // 取消
					// Cancel clears the text and closes the keyboard but keeps the current results
					// until the next reload.
					doctors_editText_search.setText("");
					hideSoftInput();
					break;
				}
				case R.id.failed_button_update: { // 无网络显示页面中的更新按钮 文本
					// Shows the refresh spinner, then reloads page 1 with the current filters.
					doctors_listView_list.setRefreshing();
					index = 1;
					mDoctors.clear();
					searchDoctorOrDisease();
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			index = 1;
			mDoctors.clear();
			searchDoctorOrDisease();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: with sumPage 3 and index 3, the toast shows and the spinner is stopped
			// through the handler; with index 2, page 3 is requested.
			if (index >= sumPage) {
				ToastUtil.showShortToast(DoctorListActivity.this, "没有更多数据");
				mHandler.sendEmptyMessage(1);
			} else {
				index = index + 1;
				searchDoctorOrDisease();
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The cancel text is visible only while the search box has focus.
			if (hasFocus) {
				findViewById(R.id.doctors_textView_cancle).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.doctors_textView_cancle).setVisibility(View.GONE);
			}

		}

		/**
		 * 触摸列表时隐藏软键盘
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftInput();
			// Returning false lets the list still scroll after the keyboard is hidden.
			return false;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String str;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索：查询
				str = doctors_editText_search.getText().toString().trim();
				// An empty query is consumed without searching; a non-empty one reloads page 1,
				// and other editor actions fall through to return false.
				if (str.isEmpty()) {
					return true;
				}
				hideSoftInput();
				index = 1;
				mDoctors.clear();
				searchDoctorOrDisease();
			}
			return false;
		}

	}
}
