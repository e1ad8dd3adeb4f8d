/*
 * Collects a patient's profile (sex, name, birthday, height, weight, phone and allergy history) on
 * a form and posts it to the server. The intent action picks the path. With "makeProcess", the
 * profile is sent with the goods and time-slot extras to the first-step endpoint, the returned
 * order id is stored in OrderHelper, and PayActivity opens. Any other action posts to the
 * change-patient endpoint and finishes with RESULT_OK. One inner listener class handles clicks,
 * checkbox toggles, date changes, focus and text changes, while separate instances tied to a view
 * id check height and weight as they are typed. The birthday is picked in an overlay date picker
 * and kept in its field as "yyyy年MM月dd日"; it is converted to "yyyy-MM-dd" only at submit time.
 */
package com.vellalia.patient.activity.attach;

import com.vellalia.patient.util.ApiUrl;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.PayActivity;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.helper.OrderHelper;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.BaseActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.AppUtil;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.FirstStepVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AddPatientActivity extends Base2Activity {

    private static final String TAG = "AddPatientActivity";
    private String patientId;// 就诊人Id ，在直接修改就诊人信息的时候使用
	private CheckBox addP_checkeBox_man;
	private CheckBox addP_checkeBox_woman;
	private EditText addP_editText_name;
	private EditText addP_editText_birthday;
	private EditText addP_editText_height;
	private EditText addP_editText_weight;
	private EditText addP_editText_phone;
	private EditText addP_editText_allergy;
	private LinearLayout addP_linear_inputRoot;
	private DatePicker addP_datePicker_date;
	/**
	 * Shared listener for clicks, checkboxes, focus and the date picker. Its viewId stays at the
	 * default 0, so its afterTextChanged matches no case; it is never registered as a text
	 * watcher.
	 */
	private AddPatientActivityListener mListener;
	
	/**
	 * Intent action read once in initUtil. "makeProcess" both registers this activity with
	 * mApplication and routes submitData to submitMakeParam instead of the change-patient request.
	 */
	private String mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_add);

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

	/**
	 * Must run before initView, which hands mListener to every view; in the other order those
	 * views would receive a null listener.
	 */
	private void initUtil() {
		mListener = new AddPatientActivityListener();
		
		mAction = getIntent().getAction();
		patientId = getIntent().getStringExtra("patientId");
		if("makeProcess".equals(mAction)){
			mApplication.addActivity(this);
		}
	}

	/**
	 * Looks up every view, sizes margins, paddings and text through sizeToWin, wires listeners,
	 * limits the date picker's range and prefills the phone field.
	 */
	private void initView() {
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(mListener);

		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("新增档案信息");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.VISIBLE);
		title_button_menu.setText("保存");
		title_button_menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		title_button_menu.setOnClickListener(mListener);

		findViewById(R.id.addP_include_title).getBackground().setAlpha(255);
		findViewById(R.id.addP_include_title).setBackgroundColor(getResources().getColor(R.color.bg_blue));

		TextView addP_textView_info = (TextView) findViewById(R.id.addP_textView_info);
		addP_textView_info.setPadding(sizeToWin(20), sizeToWin(40), 0, sizeToWin(18));
		addP_textView_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		LinearLayout addP_linear_baseInfo = (LinearLayout) findViewById(R.id.addP_linear_baseInfo);
		LinearLayout.LayoutParams lp_addP_linear_baseInfo = (LinearLayout.LayoutParams) addP_linear_baseInfo
				.getLayoutParams();
		lp_addP_linear_baseInfo.height = sizeToWin(490);
		lp_addP_linear_baseInfo.leftMargin = sizeToWin(20);
		lp_addP_linear_baseInfo.rightMargin = sizeToWin(20);
		addP_linear_baseInfo.setPadding(sizeToWin(30), 0, sizeToWin(30), 0);

		LinearLayout addP_linear_sex = (LinearLayout) findViewById(R.id.addP_linear_sex);
		LinearLayout.LayoutParams lp_addP_linear_sex = (LinearLayout.LayoutParams) addP_linear_sex.getLayoutParams();
		lp_addP_linear_sex.height = sizeToWin(90);

		addP_checkeBox_man = (CheckBox) findViewById(R.id.addP_checkeBox_man);
		LinearLayout.LayoutParams lp_addP_checkeBox_man = (LinearLayout.LayoutParams) addP_checkeBox_man
				.getLayoutParams();
		lp_addP_checkeBox_man.leftMargin = sizeToWin(80);
		addP_checkeBox_man.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		addP_checkeBox_man.setPadding(sizeToWin(20), 0, 0, 0);// compoundPadding
		addP_checkeBox_man.setOnCheckedChangeListener(mListener);

		addP_checkeBox_woman = (CheckBox) findViewById(R.id.addP_checkeBox_woman);
		LinearLayout.LayoutParams lp_addP_checkeBox_woman = (LinearLayout.LayoutParams) addP_checkeBox_woman
				.getLayoutParams();
		lp_addP_checkeBox_woman.leftMargin = sizeToWin(80);
		addP_checkeBox_woman.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		addP_checkeBox_woman.setPadding(sizeToWin(20), 0, 0, 0);// compoundPadding
		addP_checkeBox_woman.setOnCheckedChangeListener(mListener);

		LinearLayout addP_linear_name = (LinearLayout) findViewById(R.id.addP_linear_name);
		LinearLayout.LayoutParams lp_addP_linear_name = (LinearLayout.LayoutParams) addP_linear_name.getLayoutParams();
		lp_addP_linear_name.height = sizeToWin(100);
		TextView addP_textView_name = (TextView) findViewById(R.id.addP_textView_name);
		addP_textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		LinearLayout addP_linear_birthday = (LinearLayout) findViewById(R.id.addP_linear_birthday);
		LinearLayout.LayoutParams lp_addP_linear_birthday = (LinearLayout.LayoutParams) addP_linear_birthday.getLayoutParams();
		lp_addP_linear_birthday.height = sizeToWin(100);
		TextView addP_textView_birthday = (TextView) findViewById(R.id.addP_textView_birthday);
		addP_textView_birthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		LinearLayout addP_linear_height = (LinearLayout) findViewById(R.id.addP_linear_height);
		LinearLayout.LayoutParams lp_addP_linear_height = (LinearLayout.LayoutParams) addP_linear_height.getLayoutParams();
		lp_addP_linear_height.height = sizeToWin(100);
		TextView addP_textView_height = (TextView) findViewById(R.id.addP_textView_height);
		addP_textView_height.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		LinearLayout addP_linear_weight = (LinearLayout) findViewById(R.id.addP_linear_weight);
		LinearLayout.LayoutParams lp_addP_linear_weight = (LinearLayout.LayoutParams) addP_linear_weight.getLayoutParams();
		lp_addP_linear_weight.height = sizeToWin(100);
		TextView addP_textView_weight = (TextView) findViewById(R.id.addP_textView_weight);
		addP_textView_weight.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		LinearLayout addP_linear_phone = (LinearLayout) findViewById(R.id.addP_linear_phone);
		LinearLayout.LayoutParams lp_addP_linear_phone = (LinearLayout.LayoutParams) addP_linear_phone.getLayoutParams();
		lp_addP_linear_phone.height = sizeToWin(100);
		lp_addP_linear_phone.leftMargin = sizeToWin(20);
		lp_addP_linear_phone.topMargin = sizeToWin(20);
		lp_addP_linear_phone.rightMargin = sizeToWin(20);
		addP_linear_phone.setPadding(sizeToWin(30), 0, sizeToWin(30), 0);
		TextView addP_textView_phone = (TextView) findViewById(R.id.addP_textView_phone);
		addP_textView_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		
		addP_editText_name = (EditText) findViewById(R.id.addP_editText_name);
		addP_editText_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_editText_name.setOnFocusChangeListener(mListener);

		addP_editText_birthday = (EditText) findViewById(R.id.addP_editText_birthday);
		addP_editText_birthday.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_editText_birthday.setOnClickListener(mListener);

		addP_editText_height = (EditText) findViewById(R.id.addP_editText_height);
		addP_editText_height.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_editText_height.setOnFocusChangeListener(mListener);
		// Height and weight each get their own listener instance carrying the field's id.
		// afterTextChanged receives only the Editable, so viewId is the only way it knows which
		// field to range-check.
		addP_editText_height.addTextChangedListener(new AddPatientActivityListener(addP_editText_height.getId()));

		addP_editText_weight = (EditText) findViewById(R.id.addP_editText_weight);
		addP_editText_weight.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_editText_weight.setOnFocusChangeListener(mListener);
		addP_editText_weight.addTextChangedListener(new AddPatientActivityListener(addP_editText_weight.getId()));

		addP_editText_phone = (EditText) findViewById(R.id.addP_editText_phone);
		addP_editText_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_editText_phone.setOnFocusChangeListener(mListener);
		LinearLayout.LayoutParams lp_addP_editText_phone = (LinearLayout.LayoutParams) addP_editText_phone.getLayoutParams();
		lp_addP_editText_phone.leftMargin = sizeToWin(20);

		TextView addP_textView_other = (TextView) findViewById(R.id.addP_textView_other);
		addP_textView_other.setPadding(sizeToWin(20), sizeToWin(40), 0, sizeToWin(18));
		addP_textView_other.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		addP_editText_allergy = (EditText) findViewById(R.id.addP_editText_allergy);
		LinearLayout.LayoutParams lp_addP_editText_allergy = (LinearLayout.LayoutParams) addP_editText_allergy
				.getLayoutParams();
		lp_addP_editText_allergy.height = sizeToWin(300);
		lp_addP_editText_allergy.leftMargin = sizeToWin(20);
		lp_addP_editText_allergy.rightMargin = sizeToWin(20);
		lp_addP_editText_allergy.bottomMargin = sizeToWin(20);
		addP_editText_allergy.setPadding(sizeToWin(10), sizeToWin(10), sizeToWin(10), sizeToWin(10));
		addP_editText_allergy.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		addP_linear_inputRoot = (LinearLayout) findViewById(R.id.addP_linear_inputRoot);
		// Tapping the cancel area hides the date overlay and keeps whatever birthday text the
		// picker has already written.
		findViewById(R.id.addP_view_cancel).setOnClickListener(mListener);
		
		LinearLayout addP_linear_inputView = (LinearLayout) findViewById(R.id.addP_linear_inputView);
		LinearLayout.LayoutParams lp_addP_linear_inputView = (LinearLayout.LayoutParams) addP_linear_inputView
				.getLayoutParams();
		lp_addP_linear_inputView.height = sizeToWin(500);
		
		TextView addP_textView_inputNo = (TextView) findViewById(R.id.addP_textView_inputNo);
		addP_textView_inputNo.setPadding(0, sizeToWin(40), sizeToWin(70), 0);
		addP_textView_inputNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_textView_inputNo.setOnClickListener(mListener);

		TextView addP_textView_inputOk = (TextView) findViewById(R.id.addP_textView_inputOk);
		addP_textView_inputOk.setPadding(0, sizeToWin(40), sizeToWin(70), 0);
		addP_textView_inputOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		addP_textView_inputOk.setOnClickListener(mListener);

		addP_datePicker_date = (DatePicker) findViewById(R.id.addP_datePicker_date);
		// Birthdays run from 1900-01-01 up to now. If the minimum date fails to parse, only the
		// stack trace is printed and the picker keeps its default lower bound.
		addP_datePicker_date.setMaxDate(new Date().getTime());
		try {
			addP_datePicker_date.setMinDate(DateUtil.setMSDate("yyyy-MM-dd", "1900-01-01"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Prefills the contact phone with the account's phone, or leaves it empty when mUserPhone
		// is null.
		addP_editText_phone.setText(mUserPhone != null ? mUserPhone : "");
	}
	
	/**
	 * Shows the overlay and seeds the picker from the birthday field. When the field is empty, the
	 * picker starts at 1980-01-01 and that text is written at once, so closing with OK or cancel
	 * keeps it, while the "no" button clears it.
	 */
	private void initDatePicker(){
		addP_linear_inputRoot.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
		String birthday = addP_editText_birthday.getText().toString().trim();
		if (StringUtils.isEmpty(birthday)) {
			calendar.set(1980, 0, 1);
			addP_editText_birthday.setText("1980年01月01日");
		} else {
			try{
			// Reads fixed character positions of the "yyyy年MM月dd日" text written by onDateChanged.
			// For example, "1992年07月15日" gives y=1992 from 0–4, m=7 from 5–7 and d=15 from 8–10.
			int y = Integer.parseInt(birthday.substring(0, 4));
			int m = Integer.parseInt(birthday.substring(5, 7));// 第一个月从0开始
			int d = Integer.parseInt(birthday.substring(8, 10));
			// Calendar months count from 0, so month 7 becomes 6.
			calendar.set(y, m - 1, d);
			}catch (NumberFormatException e){
				e.printStackTrace();
				// Non-numeric text at those positions falls back to the same 1980-01-01 default as
				// an empty field.
				calendar.set(1980, 0, 1);
				addP_editText_birthday.setText("1980年01月01日");
			}
		}
		// Passes mListener as the date-changed callback, so every later spin of the picker
		// rewrites the birthday field.
		addP_datePicker_date.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), mListener);
	}

	class AddPatientActivityListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener, View.OnFocusChangeListener, TextWatcher{
		/**
		 * Id of the EditText this instance watches; set only through the one-argument constructor.
		 */
		public int viewId;

		public AddPatientActivityListener() {
		}

		public AddPatientActivityListener(int viewId) {
			this.viewId =viewId ;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_imageButton_back:
				finish();
				break;
			case R.id.title_button_menu:
				submitData(v);
				break;
				
			// Tapping the read-only birthday field opens the picker overlay instead of typing.
			case R.id.addP_editText_birthday:
				initDatePicker();
				break;
				
			// No break here: after the birthday is cleared, control falls through to the same hide
			// step used by cancel and OK.
			case R.id.addP_textView_inputNo:
				addP_editText_birthday.setText("");
			case R.id.addP_view_cancel:
			case R.id.addP_textView_inputOk:
				addP_linear_inputRoot.setVisibility(View.GONE);
				break;	
			default:
				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.addP_checkeBox_woman:
				if (isChecked) {
					addP_checkeBox_man.setChecked(false);
				} else {
					addP_checkeBox_man.setChecked(true);
				}
				break;
			case R.id.addP_checkeBox_man:
				if (isChecked) {
					addP_checkeBox_woman.setChecked(false);
				} else {
					addP_checkeBox_woman.setChecked(true);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			// Writes the same pattern that initDatePicker reads by position and that submitData
			// parses back with DateUtil.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			addP_editText_birthday.setText(sdf.format(calendar.getTime()));
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				((EditText) v).setCursorVisible(true);
				((EditText) v).setHint("");
			} else {
				((EditText) v).setHint("编辑");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.addP_editText_height:
				String height = addP_editText_height.getText().toString().trim();
				if ((!height.isEmpty())){
					try {
						if (Integer.parseInt(height) < 1 || Integer.parseInt(height) > 300) {
							ToastUtil.showShortToast(AddPatientActivity.this.getApplicationContext(), "请输入正确身高");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtil.showShortToast(AddPatientActivity.this.getApplicationContext(), "请输入正确身高");
					}
				}
				break;
			case R.id.addP_editText_weight:
				String weight = addP_editText_weight.getText().toString().trim();
				if ((!weight.isEmpty())) {
					try {
						if (Integer.parseInt(weight) < 1 || Integer.parseInt(weight) > 200) {
							ToastUtil.showShortToast(AddPatientActivity.this.getApplicationContext(), "请输入正确体重");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtil.showShortToast(AddPatientActivity.this.getApplicationContext(), "请输入正确体重");
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns true at the first failed check, after showing its toast, in the order name,
	 * birthday, height, weight, height range, weight range, phone. For example, height "180" with
	 * weight "0" stops at the weight range and returns true.
	 */
	private boolean hasInvalidInput(String name, String birthday, String height, String weight, String phone) {
		if (StringUtils.isEmpty(name)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入姓名");
			return true;
		} else if (StringUtils.isEmpty(birthday)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入出生日期");
			return true;
		} else if (StringUtils.isEmpty(height)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入身高");
			return true;
		} else if (StringUtils.isEmpty(weight)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入体重");
			return true;
		}else{
			try {
				// At submit time height must be 2 to 300 and weight 2 to 200, since a value of 1
				// is rejected by <= 1.
				if (Integer.parseInt(height) <= 1 || Integer.parseInt(height) > 300) {
					ToastUtil.showShortToast(getApplicationContext(), "请输入正确身高");
					return true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtil.showShortToast(getApplicationContext(), "请输入正确身高");
				return true;
			}
			try {
				if (Integer.parseInt(weight) <= 1 || Integer.parseInt(weight) > 200) {
					ToastUtil.showShortToast(getApplicationContext(), "请输入正确体重");
					return true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtil.showShortToast(getApplicationContext(), "请输入正确体重");
				return true;
			}
			// An empty phone is the last blocking check; everything after it only warns.
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShortToast(getApplicationContext(), "请输入联系电话");
				return true;
			} else {
				// 手机号格式不对时只提示，不阻止提交
				if (phone.length() < 11) {
					// A phone shorter than 11 characters only shows a toast and then falls to the
					// final return false.
					ToastUtil.showShortToast(getApplicationContext(), "手机号不能少于11位");
				} else {
					// Matches exactly 11 digits starting with 13, 14, 15, 17 or 18, where 15 may
					// not be followed by 4. For example, 13812345678 matches and 15412345678 does
					// not.
					String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$";
					Pattern p = Pattern.compile(regExp);
					Matcher m = p.matcher(phone);
					boolean isTruePhone = m.matches();
					if (!isTruePhone) {// isTruePhone==false
						ToastUtil.showShortToast(getApplicationContext(), "请输入正确的手机号码");
					}else{
						return false;
					}
				}
				// A number that is long enough but has a mismatched format also lands here, so the
				// form is submitted after the warning.
				return false;
			}
		}
	}

	/**
	 * Reads and trims every field, validates it, and then sends the data through one of two
	 * requests chosen by mAction.
	 */
	private void submitData(final View view){
		final String name = addP_editText_name.getText().toString().trim();
		final String birthday = addP_editText_birthday.getText().toString().trim();
		final String height = addP_editText_height.getText().toString().trim();
		final String weight = addP_editText_weight.getText().toString().trim();
		final String phone = addP_editText_phone.getText().toString().trim();
		final String allergy = addP_editText_allergy.getText().toString().trim();

		boolean isInvalid = hasInvalidInput(name, birthday, height, weight, phone);
		
		if (!isInvalid) {
			// An empty allergy field opens a confirm dialog instead of submitting. Confirming
			// writes "无" and calls submitData again, which re-reads and re-validates all fields
			// and then takes the else branch. Cancelling passes a null listener, so nothing is
			// sent.
			if (allergy.isEmpty()) {
				showSelectPrompt("提示", "如果您不填写过敏史，系统将自动填写为“无”", "确定", "取消",
						new BaseActivity.OnDialogCertianClickListener() {
							@Override
							public void OnDialogCertianClick(AlertDialog dialog, View v) {
								addP_editText_allergy.setText("无");
								submitData(view);
							}
						}, null);
			} else {
				String birth = "";
				try {
					// Turns "1992年07月15日" into "1992-07-15". If parsing fails, birth stays "" and
					// is still sent.
					birth = DateUtil.getStrDate(DateUtil.setMSDate("yyyy年MM月dd日", birthday), "yyyy-MM-dd");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// "1" when the man box is checked and "0" otherwise. onCheckedChanged keeps one
				// box checked once either has been touched.
				String sex = "";
				if(addP_checkeBox_man.isChecked()){
					sex = "1";
				}else{
					sex = "0";
				}
				if("makeProcess".equals(mAction)){
					submitMakeParam(view, name, sex, phone, birth, height, weight, allergy);
				}else{					
					// Disables the save button so repeated taps cannot post twice; resData enables
					// it again whatever the outcome.
					view.setEnabled(false);
					Map<String,String> params = new HashMap<>();
					params.put("userId", mUserId);
					if (patientId != null)
						params.put("patientId",patientId);
					params.put("name", name);
					params.put("sex", sex);
					params.put("phone", phone);
					params.put("birth", birth);
					params.put("height", height);
					params.put("allergies", allergy);
					params.put("weight", weight);
					appReqToPost(ApiUrl.MAIN_CHANGEPATIENT, params, new ReqListener() {
						@Override
						protected void resData(int startCode, String res, VolleyError err) {
							view.setEnabled(true);
							switch (startCode) {
							case REQ_OK://请求返回的数据
								// Reads only the code field to choose the outcome; codes outside
								// the handled cases fall to default and do nothing.
								AbstractMessage message = JSONObject.parseObject(res,AbstractMessage.class);
								CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
								switch (commonEnum) {
								case SUCCESS:
									ToastUtil.showShortToast(AddPatientActivity.this, "提交成功");
									// Returns the launching intent as result data so the caller
									// sees RESULT_OK.
									setResult(RESULT_OK, getIntent());
									finish();	
									break;
								case FAILED: case SRVICEERR:
									ToastUtil.showShortToast(AddPatientActivity.this,"请稍后重试");
									break;

								default:
									break;
								}
								break;
							case REQ_ERR:
								ToastUtil.showShortToast(AddPatientActivity.this, "请稍后重试");
								// A request error shows a retry toast and logs the error message.
								Log.i(TAG, "-->" + err.getMessage());
								break;
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Creates or updates the order for the selected goods and time slot together with the patient
	 * profile. On success it hands over to PayActivity. The goods and time extras come from the
	 * intent that launched this screen with the "makeProcess" action.
	 */
	private void submitMakeParam(final View view, final String name,final String sex, final String phone,final String birthday,final String height, final String weight, final String allergy){
		view.setEnabled(false);
		String goodsId = getIntent().getStringExtra("goodsId");
		String startTime = getIntent().getStringExtra("startTime");
		String endTime = getIntent().getStringExtra("endTime");
		Map<String,String> params = new HashMap<>();
		params.put("userId", mUserId);
		params.put("goodsId", goodsId);
		// Sends an orderId only when an earlier successful first step has stored one in
		// OrderHelper.
		if(OrderHelper.ORDER_ID_ONLY != null){
			params.put("orderId", OrderHelper.ORDER_ID_ONLY);//第一次不传
		}
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("name", name);
		params.put("sex", sex);
		params.put("phone", phone);
		params.put("birth", birthday);
		params.put("height", height);
		params.put("allergies", allergy);
		params.put("weight", weight);
		// Adds the app environment value from AppUtil to the request.
		params.put("appenv", AppUtil.getAppenv(this));

		appReqToPost(ApiUrl.MAKE_FIRSTSTEP, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				view.setEnabled(true);
				switch (startCode) {
				case REQ_OK://请求返回的数据
					AbstractMessage message = JSONObject.parseObject(res,AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						// Parses the same response a second time as FirstStepVo to read the order
						// id.
						FirstStepVo firstStepVo = JSONObject.parseObject(res,FirstStepVo.class);
						if(firstStepVo == null){
							ToastUtil.showShortToast(AddPatientActivity.this, "请稍后重试");
							break;
						}
						String orderId = firstStepVo.getOrderId();
						// A null or empty order id counts as a failure: nothing is stored and the
						// user is asked to retry.
						if("".equals(orderId) || orderId == null){
							ToastUtil.showShortToast(AddPatientActivity.this, "请稍后重试");
							break;
						}
						// These static fields are where the order id and patient name are held;
						// they are set before PayActivity starts, and the id is reused by the next
						// first-step request.
						OrderHelper.ORDER_ID_ONLY = orderId;
						OrderHelper.ORDER_USER_NAME = name;
						// The display name adds 先生 when sex is "1" and 女士 otherwise. For example,
						// "张三" with "1" becomes "张三先生".
						String userTitle = name + (("1".equals(sex))?"先生":"女士");
						startActivity(new Intent(AddPatientActivity.this, PayActivity.class).putExtra("orderId", OrderHelper.ORDER_ID_ONLY).putExtra("userName",userTitle));
						finish();
						break;
					case FAILED: case SRVICEERR:
						ToastUtil.showShortToast(AddPatientActivity.this, "请稍后重试");
						break;
					// When the chosen time slot no longer exists, the screen closes with a toast
					// so the slot can be chosen again.
					case PAY_SCHEDULE_NOTEXISTS:
						ToastUtil.showShortToast(AddPatientActivity.this, "预约时间段不存在,请重新选择");
						finish();
						break;
					default:
						break;
					}
					break;
				case REQ_ERR:
					// A request error here is only logged, with no toast, unlike the
					// change-patient path.
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}
}
