/*
 * Lets a patient request an extra appointment slot with the doctor whose "docId" arrives in the
 * launching intent, choosing an expected date and writing a note. Everything is built in onCreate
 * in a fixed order: read the doctor id, create the shared listener, then find, size and wire the
 * views to it. The listener handles every click and every date change. Picking a date shows an
 * overlay with a DatePicker, and the chosen date is kept in both the shared calendar field and the
 * date label. Submit reads the label text back, reformats it, and posts it with the note.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请加号
 * 
 */
public class PlussignActivity extends Base2Activity {

	private final static String TAG = "PlussignActivity";

	/**
	 * The calendar holds the last picked date, so the picker reopens on it. It starts at the
	 * current time in initView.
	 */
	private EditText plus_editText_content;
	private TextView plus_textView_date;
	private TextView plus_textView_exdate;
	private TextView plus_textView_remark;
	private LinearLayout plus_linear_inputRoot;
	private LinearLayout plus_linear_content;
	private DatePicker plus_datePicker_date;
	private Calendar calendar;

	private String docId;

	private PlussignActivityListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plussign);

		getDoc();
		initUtil();
		initView();
	}

	/**
	 * Requires the launching intent to carry extras with a "docId" string. A missing key leaves
	 * docId null, and submit then sends the user to login instead.
	 */
	private void getDoc() {
		docId = getIntent().getExtras().getString("docId");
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

	private void initUtil() {
		// Must run before initView, because every setOnClickListener call there passes this one
		// instance.
		mListener = new PlussignActivityListener();
	}

	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		// 标题设置
		title_textView_content.setText("申请加号");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setText("提交");
		title_button_menu.setVisibility(View.VISIBLE);
		title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		title_button_menu.setOnClickListener(mListener);
		findViewById(R.id.plussign_include_title).getBackground().setAlpha(255);
		plus_textView_exdate = (TextView) findViewById(R.id.plus_textView_exdate);
		RelativeLayout.LayoutParams lp_plus_textView_exdate = (RelativeLayout.LayoutParams) plus_textView_exdate
				.getLayoutParams();
		lp_plus_textView_exdate.height = sizeToWin(100);
		plus_textView_exdate.setPadding(sizeToWin(30), 0, sizeToWin(30), 0);
		plus_textView_exdate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		plus_textView_date = (TextView) findViewById(R.id.plus_textView_date);
		RelativeLayout.LayoutParams lp_plus_textView_date = (RelativeLayout.LayoutParams) plus_textView_date
				.getLayoutParams();
		lp_plus_textView_date.height = sizeToWin(100);
		lp_plus_textView_date.setMargins(0, 0, sizeToWin(20), 0);
		plus_textView_date.setPadding(sizeToWin(15), 0, 0, 0);
		plus_textView_date.setCompoundDrawablePadding(sizeToWin(15));
		plus_textView_date.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		calendar = Calendar.getInstance();
		// Submit cuts this exact label format apart by character position, so changing the pattern
		// here, in onClick or in onDateChanged breaks submit.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		plus_textView_date.setText(sdf.format(calendar.getTime()));
		plus_textView_date.setOnClickListener(mListener);
		plus_textView_remark = (TextView) findViewById(R.id.plus_textView_remark);
		LinearLayout.LayoutParams lp_plus_textView_remark = (LinearLayout.LayoutParams) plus_textView_remark
				.getLayoutParams();
		lp_plus_textView_remark.height = sizeToWin(90);
		plus_textView_remark.setPadding(sizeToWin(30), sizeToWin(40), 0, 0);
		plus_textView_remark.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		plus_editText_content = (EditText) findViewById(R.id.plus_editText_content);
		LinearLayout.LayoutParams lp_plus_editText_content = (LinearLayout.LayoutParams) plus_editText_content
				.getLayoutParams();
		lp_plus_editText_content.height = sizeToWin(370);
		plus_editText_content.setPadding(sizeToWin(16), sizeToWin(20),
				sizeToWin(16), sizeToWin(20));
		plus_editText_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(28));
		plus_linear_content = (LinearLayout) findViewById(R.id.plus_linear_content);
		plus_linear_content.setPadding(sizeToWin(30), 0, sizeToWin(30), 0);
		// This root holds the picker overlay. It is shown by initDatePicker and hidden by the
		// cancel, OK and "no" actions.
		plus_linear_inputRoot = (LinearLayout) findViewById(R.id.plus_linear_inputRoot);
		// 输入框关闭
		findViewById(R.id.plus_view_cancel).setOnClickListener(mListener);
		LinearLayout plus_linear_inputView = (LinearLayout) findViewById(R.id.plus_linear_inputView);
		LinearLayout.LayoutParams lp_plus_linear_inputView = (LinearLayout.LayoutParams) plus_linear_inputView
				.getLayoutParams();
		lp_plus_linear_inputView.height = sizeToWin(500);
		TextView plus_textView_inputNo = (TextView) findViewById(R.id.plus_textView_inputNo);
		plus_textView_inputNo.setPadding(0, sizeToWin(40), sizeToWin(70), 0);
		plus_textView_inputNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		plus_textView_inputNo.setOnClickListener(mListener);
		TextView plus_textView_inputOk = (TextView) findViewById(R.id.plus_textView_inputOk);
		plus_textView_inputOk.setPadding(0, sizeToWin(40), sizeToWin(70), 0);
		plus_textView_inputOk.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				sizeToWin(32));
		plus_textView_inputOk.setOnClickListener(mListener);
		plus_datePicker_date = (DatePicker) findViewById(R.id.plus_datePicker_date);
		// The value is in milliseconds, about 29.5 days, so the latest date that can be picked is
		// roughly a month from now.
		final long month = 2550240000L;
		plus_datePicker_date.setMaxDate(new Date().getTime() + month);
		// If setMinDate throws, the trace is printed and the picker keeps working without a lower
		// bound.
		try {
			plus_datePicker_date.setMinDate(new Date().getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Label text looks like yyyy年MM月dd日: the year is at 0-3, 年 at 4, the month at 5-6, 月 at 7
		// and the day at 8-9. It becomes yyyy-MM-dd for the "expect" parameter.
		String text = (String) plus_textView_date.getText();
		String year = text.substring(0, 4);
		String month = text.substring(5, 7);
		String day = text.substring(8, 10);
		String expect = year + "-" + month + "-" + day;
		String content = plus_editText_content.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		// userId is left out when there is no logged-in id, which is inherited from Base2Activity.
		// The click handler already blocks submit in that case.
		if (mUserId != null)
			params.put("userId", mUserId);
		params.put("docId", docId);
		params.put("expect", expect);
		params.put("mark", content);
		appReqToPost(ApiUrl.USER_PLUS, params, new ReqListener() {

			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:
					// The server reply is parsed, and its code is mapped to a CommonEnum. Only
					// SUCCESS closes the screen; FAILED and SRVICEERR keep it open so the user can
					// retry.
					AbstractMessage message = JSONObject.parseObject(res,
							AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message
							.getCode());
					switch (commonEnum) {
					case SUCCESS:
						ToastUtil.showShortToast(PlussignActivity.this, "提交成功");
						PlussignActivity.this.finish();
						break;
					case FAILED:
						ToastUtil.showShortToast(PlussignActivity.this, "请稍后重试");
						break;
					case SRVICEERR:
						ToastUtil.showShortToast(PlussignActivity.this, "请稍后重试");
						break;
					default:
						break;
					}
					break;
				// Transport errors are only logged, and the user sees no toast.
				case REQ_ERR:
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}

		});
	}

	/**
	 * init sets the picker to the shared calendar's date and registers mListener for changes. From
	 * then on, every scroll of the picker updates the label at once.
	 */
	private void initDatePicker() {
		plus_linear_inputRoot.setVisibility(View.VISIBLE);
		plus_datePicker_date.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), mListener);
	}

	/**
	 * Receives clicks from the title bar, the date label and the overlay buttons, and date changes
	 * from the picker.
	 */
	class PlussignActivityListener implements View.OnClickListener,
			DatePicker.OnDateChangedListener {

		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plus_textView_date:
				initDatePicker();
				break;
			case R.id.plus_view_cancel:
			// OK only closes the overlay, because onDateChanged has already written the chosen
			// date into the label.
			case R.id.plus_textView_inputOk:
				plus_linear_inputRoot.setVisibility(View.GONE);
				break;
			case R.id.plus_textView_inputNo:
				// This local calendar hides the field of the same name. Only the label is reset to
				// today, while the shared calendar keeps the last picked date.
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				plus_textView_date.setText(sdf.format(calendar.getTime()));
				plus_linear_inputRoot.setVisibility(View.GONE);
				break;
			case R.id.title_imageButton_back:
				PlussignActivity.this.finish();
				break;
			case R.id.title_button_menu:
				// Submitting needs both a doctor id and a logged-in user; otherwise
				// LoginSelectActivity opens and this screen stays underneath.
				if (docId == null || mUserId == null) {
					PlussignActivity.this.startActivity(new Intent(
							PlussignActivity.this, LoginSelectActivity.class));
				} else {
					submit();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Writes into the shared calendar so initDatePicker reopens on this date. monthOfYear
			// is zero-based, which matches Calendar.set.
			calendar.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			plus_textView_date.setText(sdf.format(calendar.getTime()));
		}
	}
}
