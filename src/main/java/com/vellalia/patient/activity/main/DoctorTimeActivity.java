/*
 * Shows a doctor's bookable time slots one day at a time and starts the first step of an
 * appointment from the slot the user picks. onCreate reads the doctor and goods ids from the
 * launching intent, builds the views, then getDoctorTime fetches the plan; setDoctorTime parses it
 * into doctorTimeSomedays and drawTimeItem renders one day, sorting its segments into morning,
 * afternoon and evening grids by start hour. TimeActivityListener moves between days and accepts
 * slot clicks, storing the choice in startTime/endTime and in timeTakes keyed by day, so
 * drawTimeItem can restore the highlight. The menu button posts MAKE_START and makeOneResult opens
 * either the add-patient or the patient-select screen; onActivityResult either jumps to a date
 * picked elsewhere or reloads the plan.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.AddPatientActivity;
import com.vellalia.patient.adapter.DoctorTimeAdapter;
import com.vellalia.patient.entity.DoctorTimeItem;
import com.vellalia.patient.entity.DoctorTimeSomeday;
import com.vellalia.patient.entity.Patient;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.BaseGridView;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.DoctorTimeVo;
import com.vellalia.patient.vo.FirstStepVo;
import com.vellalia.patient.vo.MakeStartVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorTimeActivity extends Base2Activity {
	private final static String TAG = "DoctorTimeActivity";
	/**
	 * Request codes tell onActivityResult which child screen returned; the patient screens opened
	 * from makeOneResult use request code 0 instead of either of these.
	 */
	private final static int REQUEST_CODE_DATE = 101;// 到选择日期页
	private final static int REQUEST_CODE_ADDPATIENT = 102;// 到添加订单
	// 事件监听器
	private TimeActivityListener mListener;
	// 时间段界面
	private RelativeLayout time_relative_morning, time_relative_nooning,
			time_relative_evening;
	/**
	 * Day-navigation labels and the month/day and weekday labels of the day currently drawn;
	 * drawTimeItem sets their colours, enabled state and text.
	 */
	private TextView time_textView_before, time_textView_date,
			time_textView_week, time_textView_next;
	// 当前页
	private int mLocation;
	// 时间适配器
	private DoctorTimeAdapter morningTimeAdapter, nooningTimeAdapter,
			eveningTimeAdapter;
	// 呼出页面拿到数据
	private String docId, goodsId, startTime, endTime;
	/**
	 * Only read by submitMakeParam, where it is added to the request only when not null; nothing
	 * shown here assigns it.
	 */
	private String orderId;
	// 医生当前选中日期
	private String currentDay;
	// 每天的数据
	private List<DoctorTimeSomeday> doctorTimeSomedays;
	// 记录哪一天已经被点击了
	private Map<String, TimeItemLoc> timeTakes;

	// 显示数据
	private List<DoctorTimeItem> morningTimeItems, nooningTimeItems,
			eveningTimeItems;

	/**
	 * The plan request must come after initUtil and initView, because setDoctorTime fills lists
	 * and adapters those two create; index 0 asks for the first returned day.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_time);
		initUtil();
		initView();
		getDoctorTime(0);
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
	 * 初始化工具
	 */
	private void initUtil() {
		// Reads the extras before any request is built, since getDoctorTime and submitMakeOne send
		// docId and goodsId as they were passed in.
		mListener = new TimeActivityListener();
		Intent intent = getIntent();
		docId = intent.getStringExtra("docId");
		goodsId = intent.getStringExtra("goodsId");
		// 一周的所有时间列表
		doctorTimeSomedays = new ArrayList<DoctorTimeSomeday>();
		// 每一个时间段里面的每一个小时
		morningTimeItems = new ArrayList<DoctorTimeItem>();
		nooningTimeItems = new ArrayList<DoctorTimeItem>();
		eveningTimeItems = new ArrayList<DoctorTimeItem>();
		// 已经点击过的时间
		timeTakes = new HashMap<String, DoctorTimeActivity.TimeItemLoc>();
		// Empties the application's activity list before registering this screen, so afterwards
		// this is the only activity recorded there.
		mApplication.getActivities().clear();
		mApplication.addActivity(this);
		Log.i(TAG, "-----------goodsId:" + goodsId);
		Log.i(TAG, "-----------userId:" + mUserId);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 顶部
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		// Sizes below are set in raw pixels (COMPLEX_UNIT_PX) from values returned by sizeToWin.
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("预约时间");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32.0F));
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.VISIBLE);
		title_button_menu.setText("下一步(1/3)");
		title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32.0F));
		title_button_menu.setOnClickListener(mListener);
		// Drawable alpha runs from 0 to 255, so 255 makes the title bar background fully opaque.
		findViewById(R.id.time_include_title).getBackground().setAlpha(255);
		// 日期
		time_textView_before = (TextView) findViewById(R.id.time_textView_before);
		LinearLayout.LayoutParams lp_time_textView_before = (LinearLayout.LayoutParams) time_textView_before
				.getLayoutParams();
		lp_time_textView_before.height = sizeToWin(100.0F);
		time_textView_before.setPadding(sizeToWin(70.0F), 0, 0, 0);
		time_textView_before.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32.0F));
		time_textView_before.setOnClickListener(mListener);

		LinearLayout time_linear_dateRoot = (LinearLayout) findViewById(R.id.time_linear_dateRoot);
		LinearLayout.LayoutParams lp_time_linear_dateRoot = (LinearLayout.LayoutParams) time_linear_dateRoot
				.getLayoutParams();
		lp_time_linear_dateRoot.height = sizeToWin(100.0F);
		// Tapping anywhere on the date block, not only its text, opens the date picker through the
		// listener.
		time_linear_dateRoot.setOnClickListener(mListener);
		time_textView_date = (TextView) findViewById(R.id.time_textView_date);
		time_textView_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30.0F));
		time_textView_week = (TextView) findViewById(R.id.time_textView_week);
		time_textView_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(24.0F));
		time_textView_week.setCompoundDrawablePadding(sizeToWin(10.0F));
		time_textView_next = (TextView) findViewById(R.id.time_textView_next);
		LinearLayout.LayoutParams lp_time_textView_next = (LinearLayout.LayoutParams) time_textView_next
				.getLayoutParams();
		lp_time_textView_next.height = sizeToWin(100.0F);
		time_textView_next
				.setPadding(0, 0, sizeToWin(70.0F), 0);
		time_textView_next.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32.0F));
		time_textView_next.setOnClickListener(mListener);
		// 控制上午 下午 晚上
		View time_View_tween = findViewById(R.id.time_View_tween);
		LinearLayout.LayoutParams lp_time_View_tween = (LinearLayout.LayoutParams) time_View_tween
				.getLayoutParams();
		lp_time_View_tween.height = sizeToWin(45.0F);

		time_relative_morning = (RelativeLayout) findViewById(R.id.time_relative_morning);
		LinearLayout.LayoutParams lp_time_relative_morning = (LinearLayout.LayoutParams) time_relative_morning
				.getLayoutParams();
		// The negative top margin matches the 45-unit height of time_View_tween, pulling each
		// section up by that amount; the afternoon and evening sections use the same value.
		lp_time_relative_morning.topMargin = -sizeToWin(45.0F);
		BaseGridView time_gridView_morning = (BaseGridView) findViewById(R.id.time_gridView_morning);
		RelativeLayout.LayoutParams lp_time_gridView_morning = (RelativeLayout.LayoutParams) time_gridView_morning
				.getLayoutParams();
		lp_time_gridView_morning.topMargin = sizeToWin(55.0F);
		time_gridView_morning.setPadding(sizeToWin(14.0F),
				sizeToWin(33.0F), sizeToWin(20.0F),
				sizeToWin(35.0F));
		time_gridView_morning.setHorizontalSpacing(sizeToWin(5.0F));
		time_gridView_morning.setVerticalSpacing(sizeToWin(14.0F));
		// Each adapter wraps the live list object, so drawTimeItem must clear and refill these
		// same lists rather than replace them, or the grids would keep showing the old data.
		morningTimeAdapter = new DoctorTimeAdapter(this, morningTimeItems);
		time_gridView_morning.setAdapter(morningTimeAdapter);
		time_gridView_morning.setOnItemClickListener(mListener);
		TextView time_textView_morning = (TextView) findViewById(R.id.time_textView_morning);
		RelativeLayout.LayoutParams lp_time_textView_morning = (RelativeLayout.LayoutParams) time_textView_morning
				.getLayoutParams();
		lp_time_textView_morning.topMargin = sizeToWin(32.0F);
		time_textView_morning.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(36.0F));
		time_textView_morning.setCompoundDrawablePadding(sizeToWin(14.0F));

		time_relative_nooning = (RelativeLayout) findViewById(R.id.time_relative_nooning);
		LinearLayout.LayoutParams lp_time_relative_nooning = (LinearLayout.LayoutParams) time_relative_nooning
				.getLayoutParams();
		lp_time_relative_nooning.topMargin = -sizeToWin(45.0F);
		BaseGridView time_gridView_nooning = (BaseGridView) findViewById(R.id.time_gridView_nooning);
		RelativeLayout.LayoutParams lp_time_gridView_nooning = (RelativeLayout.LayoutParams) time_gridView_nooning
				.getLayoutParams();
		lp_time_gridView_nooning.topMargin = sizeToWin(55.0F);
		time_gridView_nooning.setPadding(sizeToWin(14.0F),
				sizeToWin(40.0F), sizeToWin(20.0F),
				sizeToWin(35.0F));
		time_gridView_nooning.setHorizontalSpacing(sizeToWin(5.0F));
		time_gridView_nooning.setVerticalSpacing(sizeToWin(14.0F));
		nooningTimeAdapter = new DoctorTimeAdapter(this, nooningTimeItems);
		time_gridView_nooning.setAdapter(nooningTimeAdapter);
		time_gridView_nooning.setOnItemClickListener(mListener);
		TextView time_textView_nooning = (TextView) findViewById(R.id.time_textView_nooning);
		RelativeLayout.LayoutParams lp_time_textView_nooning = (RelativeLayout.LayoutParams) time_textView_nooning
				.getLayoutParams();
		lp_time_textView_nooning.topMargin = sizeToWin(32.0F);
		time_textView_nooning.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(36.0F));
		time_textView_nooning.setCompoundDrawablePadding(sizeToWin(14.0F));

		time_relative_evening = (RelativeLayout) findViewById(R.id.time_relative_evening);
		LinearLayout.LayoutParams lp_time_relative_evening = (LinearLayout.LayoutParams) time_relative_evening
				.getLayoutParams();
		lp_time_relative_evening.topMargin = -sizeToWin(45.0F);
		BaseGridView time_gridView_evening = (BaseGridView) findViewById(R.id.time_gridView_evening);
		RelativeLayout.LayoutParams lp_time_gridView_evening = (RelativeLayout.LayoutParams) time_gridView_evening
				.getLayoutParams();
		lp_time_gridView_evening.topMargin = sizeToWin(55.0F);
		time_gridView_evening.setPadding(sizeToWin(14.0F),
				sizeToWin(40.0F), sizeToWin(20.0F),
				sizeToWin(35.0F));
		time_gridView_evening.setHorizontalSpacing(sizeToWin(5.0F));
		time_gridView_evening.setVerticalSpacing(sizeToWin(14.0F));
		eveningTimeAdapter = new DoctorTimeAdapter(this, eveningTimeItems);
		time_gridView_evening.setAdapter(eveningTimeAdapter);
		time_gridView_evening.setOnItemClickListener(mListener);
		TextView time_textView_evening = (TextView) findViewById(R.id.time_textView_evening);
		RelativeLayout.LayoutParams lp_time_textView_evening = (RelativeLayout.LayoutParams) time_textView_evening
				.getLayoutParams();
		lp_time_textView_evening.topMargin = sizeToWin(32.0F);
		time_textView_evening.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(36.0F));
		time_textView_evening.setCompoundDrawablePadding(sizeToWin(14.0F));
	}

	/**
	 * 时间监听器
	 */
	class TimeActivityListener implements View.OnClickListener, AdapterView.OnItemClickListener {
		private int viewId;

		public TimeActivityListener() {
		}

		public TimeActivityListener(int viewId) {
			this.viewId = viewId;
		}

		/**
		 * Back closes the screen; the menu button submits only after a slot has been accepted,
		 * since startTime and endTime stay null until then. Previous and next are bounded by the
		 * plan size, so with 5 days and mLocation 4 the next tap does nothing. Day navigation does
		 * not reset startTime/endTime, so the last accepted slot is still submitted while another
		 * day is shown.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_imageButton_back :
					finish();
					break;
				case R.id.title_button_menu :
					if (startTime != null && endTime != null) {
						submitMakeOne(v);
					} else {
						ToastUtil.showShortToast(DoctorTimeActivity.this,
								"请选择时间段");
					}
					break;

				case R.id.time_textView_before :
					if (mLocation > 0) {
						drawTimeItem(mLocation - 1);
					}
					break;
				case R.id.time_linear_dateRoot :
					startActivityForResult(new Intent(DoctorTimeActivity.this,
							DoctorDateActivity.class).putExtra("docId", docId),
							REQUEST_CODE_DATE);
					break;
				case R.id.time_textView_next :
					if (mLocation < (doctorTimeSomedays.size() - 1)) {
						drawTimeItem(mLocation + 1);
					}
					break;

				default :
					break;
			}
		}

		/**
		 * Only items with status 0 react; any other status falls through with no change. A slot is
		 * refused when its start is less than two hours ahead: one starting 90 minutes from now
		 * gives startTimeMS below now plus 7200000 and shows the expiry toast. If parsing throws,
		 * startTimeMS stays 0 and the slot is refused in the same way. Accepting a slot highlights
		 * it and sets -1 on the other two adapters, so only one slot is marked across the three
		 * grids.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DoctorTimeItem timeItem = null;
			TimeItemLoc itemLoc = new TimeItemLoc();
			switch (parent.getId()) {
				case R.id.time_gridView_morning :
					timeItem = morningTimeItems.get(position);
					if (timeItem.getStatus() == 0) {
						// 处理时间段选择 当前时间加两小时，看当前选择的时间段是不是已经过期了
						if (timeItem.getStart_time() != null) {
							long startTimeMS = 0;
							try {
								startTimeMS = DateUtil.setMSDate(
										"yyyy-MM-dd HH:mm",
										timeItem.getStart_time());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (startTimeMS < (System.currentTimeMillis() + 7200000)) {
								ToastUtil.showShortToast(
										DoctorTimeActivity.this, "该时间已过期");
								// This break leaves the switch rather than the method, so the
								// recording step after the switch still runs for a refused slot.
								break;
							}
						}
						morningTimeAdapter.updateListSelected(position);
						nooningTimeAdapter.updateListSelected(-1);
						eveningTimeAdapter.updateListSelected(-1);
						startTime = timeItem.getStart_time();
						endTime = timeItem.getEnd_time();
					}
					break;
				case R.id.time_gridView_nooning :
					timeItem = nooningTimeItems.get(position);
					if (timeItem.getStatus() == 0) {
						// 处理时间段选择 当前时间加两小时，看当前选择的时间段是不是已经过期了
						if (timeItem.getStart_time() != null) {
							long startTimeMS = 0;
							try {
								startTimeMS = DateUtil.setMSDate(
										"yyyy-MM-dd HH:mm",
										timeItem.getStart_time());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (startTimeMS < (System.currentTimeMillis() + 7200000)) {
								ToastUtil.showShortToast(
										DoctorTimeActivity.this, "该时间已过期");
								break;
							}
						}
						morningTimeAdapter.updateListSelected(-1);
						nooningTimeAdapter.updateListSelected(position);
						eveningTimeAdapter.updateListSelected(-1);
						startTime = nooningTimeItems.get(position)
								.getStart_time();
						endTime = nooningTimeItems.get(position).getEnd_time();
					}
					break;
				case R.id.time_gridView_evening :
					timeItem = eveningTimeItems.get(position);
					if (timeItem.getStatus() == 0) {
						// 处理时间段选择 当前时间加两小时，看当前选择的时间段是不是已经过期了
						if (timeItem.getStart_time() != null) {
							long startTimeMS = 0;
							try {
								startTimeMS = DateUtil.setMSDate(
										"yyyy-MM-dd HH:mm",
										timeItem.getStart_time());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (startTimeMS < (System.currentTimeMillis() + 7200000)) {
								ToastUtil.showShortToast(
										DoctorTimeActivity.this, "该时间已过期");
								break;
							}
						}
						morningTimeAdapter.updateListSelected(-1);
						nooningTimeAdapter.updateListSelected(-1);
						eveningTimeAdapter.updateListSelected(position);
						startTime = eveningTimeItems.get(position)
								.getStart_time();
						endTime = eveningTimeItems.get(position).getEnd_time();
					}
					break;

				default :
					break;
			}
			// Records the slot only when its start equals the stored startTime, which holds once
			// the click was accepted or when it hits the slot already chosen; a refused slot with
			// a different start leaves timeTakes unchanged. currentDay is null until a day has
			// been drawn.
			if (timeItem != null && timeItem.getStart_time().equals(startTime) && currentDay != null) {
				itemLoc.setLocation(position);
				itemLoc.setBucket(parent.getId());
				itemLoc.setStartTime(startTime);
				itemLoc.setEndTime(endTime);
				// 清空之前的，只保留一个，其实存一个就够了
				timeTakes.clear();
				timeTakes.put(currentDay, itemLoc);
			}
		}

	}

	/**
	 * 记录时间段位置的实体
	 */
	class TimeItemLoc {
		/**
		 * location is the position inside one grid and bucket is that grid's view id; drawTimeItem
		 * switches on the id to pick the adapter to re-highlight.
		 */
		private int location;
		private int bucket;
		private String startTime;
		private String endTime;

		public int getLocation() {
			return location;
		}

		public void setLocation(int location) {
			this.location = location;
		}

		public int getBucket() {
			return bucket;
		}

		public void setBucket(int bucket) {
			this.bucket = bucket;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

	}

	/**
	 * 获取医生可预约时间表
	 */
	private void getDoctorTime(int location) {
		// Posts docId to MAKE_PLAN; on success the plan is parsed and the day at the given index
		// is redrawn. Errors are only logged, so the previously drawn day stays on screen.
		Map<String, String> params = new HashMap<String, String>();
		params.put("docId", docId);
		Log.i(TAG, "------docId:" + docId);
		appReqToPost(ApiUrl.MAKE_PLAN, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
					case REQ_OK :
						setDoctorTime(res, location);
						break;
					case REQ_ERR :
						Log.i(TAG, "-->" + err.getMessage());
						break;
				}
			}
		});
	}

	/**
	 * 获取数据
	 * 
	 * @param res
	 */
	private void setDoctorTime(String res, int location) {
		// The generic message is parsed first just to read the result code; only on SUCCESS is the
		// same text parsed again as DoctorTimeVo. A missing plan becomes an empty list: the stored
		// days are cleared, but nothing is redrawn, so the grids keep what they showed. An index
		// past the end falls back to day 0, so a requested index 5 with 3 returned days draws the
		// first day.
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
			case SUCCESS :
				DoctorTimeVo doctorTimeVo = JSONObject.parseObject(res,
						DoctorTimeVo.class);
				if (doctorTimeVo != null) {
					doctorTimeSomedays.clear();
					doctorTimeSomedays.addAll(doctorTimeVo.getPlan() != null
							? doctorTimeVo.getPlan()
							: new ArrayList<DoctorTimeSomeday>());
					if (doctorTimeSomedays.size() > 0) {
						if (location >= doctorTimeSomedays.size()) {
							drawTimeItem(0);
						} else {
							drawTimeItem(location);
						}
					}
				}
				break;
			case FAILED :
				break;
			case SRVICEERR :
				break;
			default :
				break;
		}
	}

	/**
	 * 控制日期 时间显示
	 * 
	 * @param location
	 */
	private void drawTimeItem(int location) {
		// mLocation is set before anything is drawn, because the previous/next handlers and
		// onActivityResult's reload read it as the index of the visible day.
		mLocation = location;
		DoctorTimeSomeday doctorTimeSomeday = doctorTimeSomedays.get(location);

		if (doctorTimeSomeday != null) {
			// 控制 前后
			if (location == 0) {
				time_textView_before.setTextColor(getResources().getColor(
						R.color.tv_grey_bebebe));
				time_textView_before.setEnabled(false);
				time_textView_next.setTextColor(getResources().getColor(
						R.color.bg_blue));
				time_textView_next.setEnabled(true);
			} else if (location == doctorTimeSomedays.size() - 1) {
				time_textView_before.setTextColor(getResources().getColor(
						R.color.bg_blue));
				time_textView_before.setEnabled(true);
				time_textView_next.setTextColor(getResources().getColor(
						R.color.tv_grey_bebebe));
				time_textView_next.setEnabled(false);
			} else {
				time_textView_before.setTextColor(getResources().getColor(
						R.color.bg_blue));
				time_textView_before.setEnabled(true);
				time_textView_next.setTextColor(getResources().getColor(
						R.color.bg_blue));
				time_textView_next.setEnabled(true);
			}
			// 控制左右
			if (doctorTimeSomedays.size() == 1) {
				time_textView_before.setTextColor(getResources().getColor(
						R.color.tv_grey_bebebe));
				time_textView_before.setEnabled(false);
				time_textView_next.setTextColor(getResources().getColor(
						R.color.tv_grey_bebebe));
				time_textView_next.setEnabled(false);
			}
			// 给定当前选中日期
			currentDay = doctorTimeSomeday.getDay();
			// 获得日期 然后通过格式化拿到月日 星期
			Date day = DateUtil.strToDate(currentDay, "yyyy-MM-dd");
			// 给上月日
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(day);
			// Calendar months are zero-based, so 1 is added to show the month as people number it.
			time_textView_date.setText((calendar.get(Calendar.MONTH) + 1)
					+ "月" + calendar.get(Calendar.DATE) + "日");
			// 计算星期
			time_textView_week.setText("周"
					+ DateUtil.getWeekNumber(currentDay, "yyyy-MM-dd"));
			// 处理当天时间段
			List<DoctorTimeItem> doctorTimeItems = doctorTimeSomeday
					.getSegments();
			// 重置数据
			morningTimeItems.clear();
			nooningTimeItems.clear();
			eveningTimeItems.clear();
			// 处理数据
			if (doctorTimeItems != null) {
				for (int i = 0; i < doctorTimeItems.size(); i++) {
					DoctorTimeItem timeItem = doctorTimeItems.get(i);
					if (timeItem != null) {
						// 规定上午从早上6点开始到12点
						// 下午到18点
						// 其余时间归为晚上
						Date startTime = DateUtil.strToDate(
								timeItem.getStart_time(), "yyyy-MM-dd HH:mm");
						// Buckets go by start hour: 6 to 11 is morning, 12 to 17 is afternoon, and
						// every other hour, including 0 to 5, goes to evening. A slot at 14:30
						// gives 14 and lands in the afternoon grid; one at 05:30 lands in evening.
						int hours = startTime.getHours();
						if (hours >= 6 && hours < 12) {
							morningTimeItems.add(timeItem);
						} else if (hours >= 12 && hours < 18) {
							nooningTimeItems.add(timeItem);
						} else {
							eveningTimeItems.add(timeItem);
						}
					}
				}
				// 在这里得到之前已经选择保存对象
				TimeItemLoc timeItem = timeTakes.get(currentDay);
				// 清理选中状态 很重要
				morningTimeAdapter.updateListSelected(-1);
				nooningTimeAdapter.updateListSelected(-1);
				eveningTimeAdapter.updateListSelected(-1);
				// 同步 修改适配器 选中位置
				if (timeItem != null) {
					// Restores the highlight only on the day saved in timeTakes; timeTakes holds
					// at most one entry, so returning to any other day shows no selection.
					switch (timeItem.getBucket()) {
						case R.id.time_gridView_morning :
							morningTimeAdapter.updateListSelected(timeItem
									.getLocation());
							break;
						case R.id.time_gridView_nooning :
							nooningTimeAdapter.updateListSelected(timeItem
									.getLocation());
							break;
						case R.id.time_gridView_evening :
							eveningTimeAdapter.updateListSelected(timeItem
									.getLocation());
							break;
					}
				}
				// 判断 如果当前页数据为0 那么对应自页面不可见，当前只考虑由top控制
				if (morningTimeItems.size() == 0) {
					time_relative_morning.setVisibility(View.GONE);
				} else {
					time_relative_morning.setVisibility(View.VISIBLE);
				}
				if (nooningTimeItems.size() == 0) {
					time_relative_nooning.setVisibility(View.GONE);
				} else {
					time_relative_nooning.setVisibility(View.VISIBLE);
				}
				if (eveningTimeItems.size() == 0) {
					time_relative_evening.setVisibility(View.GONE);
				} else {
					time_relative_evening.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * 提交goodsId 完成第一步
	 */
	private void submitMakeOne(final View view) {

		// Disabling the button until the response arrives blocks repeat submissions; resData
		// enables it again on both outcomes. Only userId and goodsId are sent here, and the chosen
		// times travel to the next screen as extras.
		view.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("goodsId", goodsId);
		appReqToPost(ApiUrl.MAKE_START, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
					case REQ_OK :
						makeOneResult(res);
						break;
					case REQ_ERR :
						ToastUtil.showShortToast(DoctorTimeActivity.this,
								"请稍后重试");
						Log.i(TAG, "-->" + err.getMessage());
						break;
				}

			}
		});
	}

	/**
	 * 预约第一步 详细 需要跳页面
	 * 
	 * @param res
	 */
	private void makeOneResult(String res) {
		// On SUCCESS the patient list decides the next screen: none or null opens
		// AddPatientActivity with the "makeProcess" action, otherwise PatientSelectActivity gets
		// the whole raw response to read the patients from. Both receive goodsId and the chosen
		// start and end times, and both use request code 0, so their result reaches
		// onActivityResult.
		AbstractMessage message = JSONObject.parseObject(res,
				AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
			case SUCCESS :
				MakeStartVo makeStartVo = JSONObject.parseObject(res,
						MakeStartVo.class);
				if (makeStartVo == null) {
					ToastUtil.showShortToast(DoctorTimeActivity.this, "请稍后重试");
					break;
				}
				List<Patient> patients = makeStartVo.getList();
				if (patients == null || patients.size() == 0) {
					// 就去添加页面
					Intent intentAddP = new Intent(DoctorTimeActivity.this,
							AddPatientActivity.class);
					intentAddP.setAction("makeProcess");
					intentAddP.putExtra("goodsId", goodsId);
					intentAddP.putExtra("startTime", startTime);
					intentAddP.putExtra("endTime", endTime);
					startActivityForResult(intentAddP, 0);
				} else if (patients.size() > 0) {
					Intent intentSP = new Intent(DoctorTimeActivity.this,
							PatientSelectActivity.class);
					intentSP.putExtra("patientRes", res);
					intentSP.putExtra("goodsId", goodsId);
					intentSP.putExtra("startTime", startTime);
					intentSP.putExtra("endTime", endTime);
					startActivityForResult(intentSP, 0);
				}

				break;
			case FAILED :
				ToastUtil.showShortToast(DoctorTimeActivity.this, "请稍后重试");
				break;
			case SRVICEERR :
				ToastUtil.showShortToast(DoctorTimeActivity.this, "请稍后重试");
				break;
			default :
				break;
		}

	}

	/**
	 * 首先必要参数提交
	 */
	private void submitMakeParam(final String patientId, final String name,
			final String sex, final String phone, String birthday,
			String height, String weight, String allergy) {

		// Builds the order-step request from the chosen slot and the patient's details; orderId is
		// added only when one is held. The patient fields are sent under the server's keys,
		// birthday as "birth" and allergy as "allergies".
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", mUserId);
		params.put("goodsId", goodsId);
		params.put("patientId", patientId);
		if (orderId != null) {
			params.put("orderId", orderId);
		}
		params.put("startTime", startTime);
		params.put("endTime", endTime);

		// 拿之前界面已有参数，纠正在这里拼接
		params.put("name", name);
		params.put("sex", sex);
		params.put("phone", phone);
		params.put("birth", birthday);
		params.put("height", height);
		params.put("allergies", allergy);
		params.put("weight", weight);
		// 记住这个必须拿
		params.put("appenv", AppUtil.getAppenv(this));

		appReqToPost(ApiUrl.MAKE_FIRSTSTEP, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
					case REQ_OK :
						AbstractMessage message = JSONObject.parseObject(res,
								AbstractMessage.class);
						CommonEnum commonEnum = CommonEnum.getCommonEnum(message
								.getCode());
						switch (commonEnum) {
							case SUCCESS :
								FirstStepVo firstStepVo = JSONObject
										.parseObject(res, FirstStepVo.class);
								String orderId = firstStepVo.getOrderId();
								// The display name is the patient name followed by 先生 when sex is
								// "1" and 女士 for any other value, including null; it is passed to
								// PayActivity with the order id returned by the server.
								String userName = name
										+ ("1".equals(sex) ? "先生" : "女士");
								startActivity(new Intent(DoctorTimeActivity.this,
										PayActivity.class).putExtra("orderId",
										orderId).putExtra("userName", userName));
								break;
							case FAILED :
								ToastUtil.showShortToast(DoctorTimeActivity.this,
										"请稍后重试");
								break;
							case SRVICEERR :
								ToastUtil.showShortToast(DoctorTimeActivity.this,
										"请稍后重试");
								break;
							default :
								break;
						}
						break;
					case REQ_ERR :
						Log.i(TAG, "-->" + err.getMessage());
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the date picker is acted on; a RESULT_OK carrying request code 0
		// matches no case and changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_DATE :
					String dateRes = data.getStringExtra("date");
					// Finds the picked date among the plan days by comparing both as midnight
					// milliseconds parsed with the same pattern. A null entry ends the search, and
					// a day that fails to parse is skipped. The loop does not stop at a match, so
					// if several days parse to the same value the last one is drawn.
					for (int i = 0; i < doctorTimeSomedays.size(); i++) {
						DoctorTimeSomeday doctorTimeSomeday = doctorTimeSomedays
								.get(i);
						if (doctorTimeSomeday == null) {
							break;
						}
						try {
							long dayMS = DateUtil
									.setMSDate(
											"yyyy-MM-dd",
											doctorTimeSomeday
													.getDay());
							long newDayMS = DateUtil.setMSDate(
									"yyyy-MM-dd", dateRes);
							if (dayMS == newDayMS) {
								drawTimeItem(i);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
		} else {
			// Any result other than RESULT_OK, from the date picker or the patient screens,
			// refetches the plan and redraws the same day index, so slots taken in the meantime
			// are refreshed.
			getDoctorTime(mLocation);
		}
	}

}
