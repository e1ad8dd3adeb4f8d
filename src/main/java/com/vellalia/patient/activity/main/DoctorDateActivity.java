/*
 * Shows a doctor's fixed appointment plan as a vertical list under a Sunday-to-Saturday header.
 * The doctor id arrives as the "docId" intent extra, is read in initDataAndUtil and is posted to
 * ApiUrl.MAKE_PLAN by getDoctorTime. On a success code the returned plan days are copied into
 * doctorTimeSomedays and a DoctorDateAdapter is attached. Until that response arrives the
 * RecyclerView has no adapter and shows nothing.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.DoctorDateAdapter;
import com.vellalia.patient.entity.DoctorTimeSomeday;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.DoctorTimeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生固定预约时间
 * 
 * 
 */
public class DoctorDateActivity extends Base2Activity {

	private final static String TAG = "DoctorDateActivity";

	private RecyclerView docDate_recycler_date;

	private String docId;

	private DoctorDateAdapter dateListAdapter;
	private DoctorDateActivityListener mListener;
	private List<DoctorTimeSomeday> doctorTimeSomedays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_date);
		// initDataAndUtil runs first so that the listener exists for initView and docId is set
		// before the request is built.
		initDataAndUtil();
		initView();
		getDoctorTime();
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

	private void initDataAndUtil() {
		mListener = new DoctorDateActivityListener();
		doctorTimeSomedays = new ArrayList<DoctorTimeSomeday>();
		// If the extra is missing, docId is null and is still put into the request map.
		docId = getIntent().getStringExtra("docId");
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("预约时间");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32f));
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		// --- 标题框
		View docDate_include_title = findViewById(R.id.docDate_include_title);
		docDate_include_title.getBackground().setAlpha(255);
		// --- 星期栏
		LinearLayout docDate_linear_week = (LinearLayout) findViewById(R.id.docDate_linear_week);
		LinearLayout.LayoutParams lp_docDate_linear_week = (android.widget.LinearLayout.LayoutParams) docDate_linear_week
				.getLayoutParams();
		lp_docDate_linear_week.height = sizeToWin(40.0f);
		// --- 日期列表
		docDate_recycler_date = (RecyclerView) findViewById(R.id.docDate_recycler_date);
		// No adapter is set here; setDoctorTime attaches one once the plan has been fetched.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		docDate_recycler_date.setLayoutManager(layoutManager);
		// --- week header
		((TextView) findViewById(R.id.docDate_textView_sun))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
		((TextView) findViewById(R.id.docDate_textView_mon))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
		((TextView) findViewById(R.id.docDate_textView_tue))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
		((TextView) findViewById(R.id.docDate_textView_wed))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
		((TextView) findViewById(R.id.docDate_textView_thurs))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
		((TextView) findViewById(R.id.docDate_textView_fri))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
		((TextView) findViewById(R.id.docDate_textView_sat))
				.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24f));
	}

	/**
	 * 获取医生的工作时间
	 */
	private void getDoctorTime() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", docId);
		// Sent as a POST with docId as its only parameter.
		appReqToPost(ApiUrl.MAKE_PLAN, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK: // 请求成功
					setDoctorTime(res);
					break;
				case REQ_ERR: // 请求失败
					// A failed request is only logged; the list stays empty and the user sees no
					// message.
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}

		});
	}

	/**
	 * 设置医生工作时间
	 */
	private void setDoctorTime(String res) {
		// The body is read first as AbstractMessage only for its status code; only SUCCESS is
		// handled, and any other code leaves the screen as it is.
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
		case SUCCESS:
			DoctorTimeVo doctorTimeVo = JSONObject.parseObject(res,
					DoctorTimeVo.class);
			if (doctorTimeVo != null) {
				doctorTimeSomedays.clear();
				// A missing plan becomes an empty list, so the adapter is never given null.
				doctorTimeSomedays.addAll(doctorTimeVo.getPlan() != null ? doctorTimeVo
						.getPlan() : new ArrayList<DoctorTimeSomeday>());
				// A new adapter is built on every successful response instead of notifying an
				// existing one; it wraps the same doctorTimeSomedays list.
				dateListAdapter = new DoctorDateAdapter(DoctorDateActivity.this,
						doctorTimeSomedays);
				docDate_recycler_date.setAdapter(dateListAdapter);
			}
			break;
		}
	}

	/**
	 * Only the back button is handled here; the item-click method has no body.
	 */
	class DoctorDateActivityListener implements View.OnClickListener,
			AdapterView.OnItemClickListener {

		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finish();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	}

}
