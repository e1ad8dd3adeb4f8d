/*
 * Shows a two-pane disease browser: a left list of categories fetched from ApiUrl.MAIN_DISEASE and
 * a right list of the chosen category's sub-diseases, sorted by the first letter of their pinyin.
 * Choosing a category refills the shared diseaseChilds list, sorts it, rebuilds positions and
 * redraws the letter bar. Dragging on that bar scrolls the right list to the first entry under the
 * touched letter. Choosing a sub-disease, or a non-first category with no sub-diseases, opens
 * SearchDocsActivity with its name and id. The adapters wrap the diseases and diseaseChilds lists
 * themselves, so those lists are only cleared and refilled, never replaced.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.DisChildListAdapter;
import com.vellalia.patient.adapter.DisDepListAdapter;
import com.vellalia.patient.entity.Disease;
import com.vellalia.patient.entity.DiseaseChild;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.SortAlgorithm;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.DiseasesVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按疾病搜索
 * 
 */
public class DisSearchActivity extends Base2Activity {

	private final static String TAG = "DisSearchActivity";

	private ListView disease_listView_dep;
	private ListView disease_listView_list;
	private LinearLayout disease_linear_index;
	private TextView disease_textView_prompt;

	private DisDepListAdapter diseaseAdapter;
	private DisChildListAdapter disChildListAdapter;
	private DisSearchActivityListener activityListener;

	private List<DiseaseChild> diseaseChilds;
	private List<Disease> diseases;

	/**
	 * Letters of the side index bar from top to bottom: '#' for entries whose pinyin does not
	 * start with a letter, then A to Z, 27 in all; the touch handler maps a y position to an index
	 * in this array.
	 */
	private char[] indexStr = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	/**
	 * Index character of each entry in diseaseChilds, in the same sorted order, so indexOf(letter)
	 * gives the row of the first sub-disease under that letter.
	 */
	private List<Integer> positions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_disease);
		MobclickAgent.onEvent(getApplicationContext(), "illnesslist_show");
		// initUtil must run before initView, because the adapters and click handlers are given the
		// listener and lists it creates.
		initUtil();
		initView();
		getDiseases();
	}

	private void initUtil() {
		activityListener = new DisSearchActivityListener();
		diseaseChilds = new ArrayList<DiseaseChild>();
		diseases = new ArrayList<Disease>();
		positions = new ArrayList<Integer>();
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("按疾病查找");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32f));
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		// --- 标题框
		View disease_include_title = findViewById(R.id.disease_include_title);
		disease_include_title.getBackground().setAlpha(255);
		// --- 索引
		disease_linear_index = (LinearLayout) findViewById(R.id.disease_linear_index);
		disease_linear_index.getBackground().setAlpha(0);
		// --- 索引提示
		disease_textView_prompt = (TextView) findViewById(R.id.disease_textView_prompt);
		FrameLayout.LayoutParams lp_disease_textView_prompt = (FrameLayout.LayoutParams) disease_textView_prompt
				.getLayoutParams();
		lp_disease_textView_prompt.width = sizeToWin(100.0f);
		lp_disease_textView_prompt.height = sizeToWin(100.0f);
		disease_textView_prompt.setVisibility(View.GONE);
		disease_textView_prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(64f));
		// --- 疾病大类别列表
		disease_listView_dep = (ListView) findViewById(R.id.disease_listView_dep);
		LinearLayout.LayoutParams lp_disease_listView_dep = (android.widget.LinearLayout.LayoutParams) disease_listView_dep
				.getLayoutParams();
		lp_disease_listView_dep.width = sizeToWin(260.0f);
		diseaseAdapter = new DisDepListAdapter(this, diseases);
		disease_listView_dep.setAdapter(diseaseAdapter);
		disease_listView_dep.setOnItemClickListener(activityListener);
		// --- 疾病子类别列表
		disease_listView_list = (ListView) findViewById(R.id.disease_listView_list);
		disease_listView_list.setPadding(0, 0, sizeToWin(40f), 0);
		disChildListAdapter = new DisChildListAdapter(this, diseaseChilds);
		disease_listView_list.setAdapter(disChildListAdapter);
		disease_listView_list.setOnItemClickListener(activityListener);
	}

	/**
	 * 获取疾病信息
	 */
	private void getDiseases() {
		Map<String, String> params = new HashMap<String, String>();
		// Empty parameter map; setDiseaseList reads the whole category tree from the one response.
		appReqToGet(ApiUrl.MAIN_DISEASE, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK: // 请求成功
					setDiseaseList(res);
					break;
				case REQ_ERR: // 请求失败
					ToastUtil.showShortToast(DisSearchActivity.this, "请稍后重试");
					// A failed request is only logged and toasted; both lists stay empty.
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}

		});
	}

	/**
	 * 疾病数据加载
	 */
	private void setDiseaseList(String res) {
		// The body is parsed twice: first as AbstractMessage only to read the status code, then,
		// on success, as DiseasesVo for the data.
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
		case SUCCESS:
			DiseasesVo diseasesVo = JSONObject.parseObject(res,
					DiseasesVo.class);
			diseases.clear();
			diseases.addAll(diseasesVo.getDisease());
			// Selecting the first category on load fills the right-hand list; position 0 is exempt
			// from the empty-category jump in updateDisChildList, so loading never opens another
			// screen by itself.
			if (diseases.size() > 0) {
				updateDisChildList(0);
			}
			break;
		case FAILED:
			ToastUtil.showShortToast(DisSearchActivity.this, "请稍后重试");
			break;
		case SRVICEERR:
			ToastUtil.showShortToast(DisSearchActivity.this, "请稍后重试");
			break;

		}
	}

	/**
	 * 加载指定位置疾病
	 */
	private void updateDisChildList(int position) {
		// 设置大类选中状态
		diseaseAdapter.setSelection(position);
		diseaseChilds.clear();
		diseaseChilds.addAll(diseases.get(position).getDisease_child());
		// 子列表为空时直接按大类查找医生
		if (diseaseChilds.size() == 0 && position != 0) {
			Intent intent = new Intent(DisSearchActivity.this,
					SearchDocsActivity.class);
			intent.putExtra("name", diseases.get(position).getDisease_name());
			intent.putExtra("disease", diseases.get(position).getDisease_id());
			startActivity(intent);
		}
		sortList();
	}

	private void sortList() {
		// condition[i] holds the sort key for the i-th sub-disease: the code of its uppercased
		// first pinyin letter, or 0 when that pinyin does not start with a letter. For example
		// "gaoxueya" gives 'G', key 71, while a pinyin starting with '1' gives key 0 and index
		// '#', so ascending order puts '#' entries first and then A to Z.
		long[] condition = new long[diseaseChilds.size()];
		int diseasePos;
		for (int i = 0; i < diseaseChilds.size(); i++) {
			diseasePos = 0;
			char firstChar = diseaseChilds.get(i).getDisease_pinyin()[0]
					.charAt(0);
			if (Character.isUpperCase(firstChar)) {
				diseasePos = firstChar;
			} else if (Character.isLowerCase(firstChar)) {
				diseasePos = Character.toUpperCase(firstChar);
			}
			diseaseChilds.get(i).setPosition(diseasePos == 0 ? '#' : (char) diseasePos);
			condition[i] = diseasePos;
		}

		// The keys are passed alongside the list; notifyDataSetChanged follows because the adapter
		// reads this same list object.
		SortAlgorithm.selectSort(diseaseChilds, condition, "asc");
		disChildListAdapter.notifyDataSetChanged();
		positions.clear();

		// Rebuilt after sorting so that each index matches the row now shown in the list.
		for (DiseaseChild diseaseChild : diseaseChilds) {
			positions.add((int) diseaseChild.getPosition());
		}
		getIndexView();
	}

	private void getIndexView() {
		// The data may come before the bar is measured: the letters share its height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);
		// Old letter views are removed first; this runs again on every category change and would
		// otherwise append another set of 27.
		disease_linear_index.removeAllViews();
		for (int i = 0; i < indexStr.length; i++) {
			TextView tv = new TextView(DisSearchActivity.this);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i] + "");
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
			tv.setPadding(20, 0, 20, 0);
			// Index 1 is 'A', shown highlighted before any touch.
			if (i == 1) {
				tv.setTextColor(getResources().getColor(R.color.bg_blue));
			} else {
				tv.setTextColor(getResources().getColor(R.color.tv_grey_8a8b8c));
			}
			disease_linear_index.addView(tv);
		}
		disease_linear_index.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				// Splits the bar's height into 27 equal bands, matching the weighted children.
				// With height 540 and y 100, 100*27/540 = 5, which is 'E'. A touch slightly above
				// the bar truncates to 0, one further above goes negative, and one below the bar
				// gives 27 or more; the range check below skips the last two.
				int index = (int) (y * indexStr.length / v.getHeight());
				View view;
				for (int j = 0; j < disease_linear_index.getChildCount(); j++) {
					view = disease_linear_index.getChildAt(j);
					TextView tv = (TextView) view;
					if (j == index) {
						tv.setTextColor(getResources().getColor(
								R.color.bg_blue));
					} else {
						tv.setTextColor(getResources().getColor(
								R.color.tv_grey_8a8b8c));
					}
				}
				// Letters with no sub-disease are not in positions, so the list does not move and
				// the prompt keeps its last text.
				if (index > -1 && index < indexStr.length) {
					int key = indexStr[index];
					if (positions.contains(key)) {
						int pos = positions.indexOf(key);
						// Header rows come before the data rows in the ListView, so the header
						// count is added to the data index.
						if (disease_listView_list.getHeaderViewsCount() > 0) {
							disease_listView_list.setSelectionFromTop(
									pos + disease_listView_list.getHeaderViewsCount(),
									0);
						} else {
							disease_listView_list.setSelectionFromTop(pos, 0);
						}
						disease_textView_prompt.setVisibility(View.VISIBLE);
						disease_textView_prompt.setText(indexStr[index] + "");
					}
				}
				// Only DOWN and UP change the bar's background and the prompt; MOVE events just
				// update the highlight and the scroll above.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					disease_linear_index.getBackground().setAlpha(20);
					break;
				case MotionEvent.ACTION_UP:
					disease_linear_index.getBackground().setAlpha(0);
					disease_textView_prompt.setVisibility(View.GONE);
					break;
				}

				// Returning true keeps the MOVE and UP events of the same gesture coming to this
				// listener.
				return true;
			}
		});
	}

	/**
	 * One listener serves the back button and both lists, telling them apart by view id.
	 */
	class DisSearchActivityListener implements View.OnClickListener,
			AdapterView.OnItemClickListener {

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
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.disease_listView_dep: // 疾病大类
				// Tapping a category refills and sorts the right list, and may open the doctor
				// search directly if that category has no sub-diseases.
				updateDisChildList(position);
				break;
			case R.id.disease_listView_list: // 疾病子类
				// Uses the same "name" and "disease" extras as the empty-category case in
				// updateDisChildList, here taken from the sub-disease.
				Intent intent = new Intent(DisSearchActivity.this,
						SearchDocsActivity.class);
				intent.putExtra("name", diseaseChilds.get(position)
						.getDisease_name());
				intent.putExtra("disease", diseaseChilds.get(position)
						.getDisease_id());
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

}
