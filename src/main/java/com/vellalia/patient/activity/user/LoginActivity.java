/*
 * Logs a user in with a phone number and password. initView sizes the screen's widgets and wires
 * them to one listener, which handles taps and also watches the password field's text. Tapping
 * submit runs validate and, only if it passes, postMemberLogin. That method posts the trimmed
 * phone and password; on a success code it stores userId and userPhone in shared preferences,
 * finishes every activity the application tracks, and then finishes this one. Other taps open
 * password recovery, registration or the terms page, toggle password visibility, or go back.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.entity.Login;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends Base2Activity {
	public static final String TAG = "LoginActivity";
	/**
	 * Created in initUtil before initView, which registers it on every clickable view and as the
	 * password field's text watcher.
	 */
	private LoginActivityListener activityListener;
	private EditText login_editText_number;// 手机号
	private EditText login_editText_password;// 密码
	private RelativeLayout login_relative_pwdSuper;
	/**
	 * Tracks whether the password is currently shown; it starts false to match the masked field
	 * and is flipped on each tap of login_view_show.
	 */
	private boolean isShowPwd=false;
	private View login_view_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MobclickAgent.onEvent(getApplicationContext(), "loginpage_show");
		initUtil();
		initView();
	}

	/**
	 * 获取工具
	 */
	private void initUtil() {
		activityListener = new LoginActivityListener();
	}

	/**
	 * 初始化页面
	 */
	@SuppressWarnings({"deprecation", "ResourceType"})
	private void initView() {

		View view = findViewById(R.id.login_linear_root);
		view.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("登录");
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		Button title_button_menu = (Button) findViewById(R.id.title_button_menu);
		title_button_menu.setVisibility(View.GONE);
		View headView = findViewById(R.id.login_include_title);
		// Makes the title bar background fully transparent, so the bg_blue set on the root view
		// shows through.
		headView.getBackground().setAlpha(0x00);

		Button login_bt_registration = (Button) findViewById(R.id.login_button_registration);
		login_bt_registration.setOnClickListener(activityListener);
		TextView login_textView_forgotPwd = (TextView) findViewById(R.id.login_textView_forgotPwd);
		// Sizes here and below go through sizeToWin rather than fixed pixels; the same value is
		// used for all four paddings of the forgot-password link.
		int pad = sizeToWin(30);
		login_textView_forgotPwd.setPadding(pad, pad, pad, pad);
		login_textView_forgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		login_textView_forgotPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(28));
		login_textView_forgotPwd.setOnClickListener(activityListener);

		Button login_bt_login = (Button) findViewById(R.id.login_button_submit);
		LinearLayout.LayoutParams lp_login_bt_login =
				new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_login_bt_login.topMargin = sizeToWin(74);
		login_bt_login.setLayoutParams(lp_login_bt_login);
		login_bt_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		login_bt_login.setOnClickListener(activityListener);

		login_editText_number = (EditText) findViewById(R.id.login_editText_number);
		LinearLayout.LayoutParams lp_login_editText_number =
				new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_login_editText_number.topMargin = sizeToWin(130);
		login_editText_number.setLayoutParams(lp_login_editText_number);
		login_editText_number.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
		login_editText_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		login_editText_number.setOnClickListener(activityListener);

		login_relative_pwdSuper = (RelativeLayout) findViewById(R.id.login_relative_pwdSuper);
		LinearLayout.LayoutParams lp_login_relative_pwdSuper =
				new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_login_relative_pwdSuper.topMargin = sizeToWin(16);
		login_relative_pwdSuper.setLayoutParams(lp_login_relative_pwdSuper);
		login_relative_pwdSuper.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);

		login_editText_password = (EditText) findViewById(R.id.login_editText_password);
		login_editText_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));

		login_editText_password.setOnClickListener(activityListener);
		login_view_show = findViewById(R.id.login_view_show);
		login_view_show.setOnClickListener(activityListener);
		// The watcher only edits the field whose id is stored in viewId, so this assignment limits
		// the character stripping to the password field; no watcher is added to the phone field
		// here.
		activityListener.viewId = login_editText_password.getId();
		login_editText_password.addTextChangedListener(activityListener);


		LinearLayout login_linear_clause = (LinearLayout) findViewById(R.id.login_linear_clause);
		login_linear_clause.setOnClickListener(activityListener);
	}

	/**
	 * 验证
	 * 提交前验证
	 * 校验
	 */
	private boolean validate() {
		// The checks run in order and only the first failure is shown as a toast; valid stays
		// false unless every check passes.
		boolean valid = false;
		String phone = login_editText_number.getText().toString().trim();
		String password = login_editText_password.getText().toString().trim();
		// The pattern needs exactly 11 digits: a listed three-character prefix plus eight digits.
		// It is computed up front but only consulted after the empty and length checks.
		boolean isTruePhone = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$").matcher(phone).matches();
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入手机号");
		} else if (phone.length() < 11) {
			ToastUtil.showShortToast(getApplicationContext(), "手机号不能少于11位");
		} else if (!isTruePhone) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入正确的手机号码");
		} else if (StringUtils.isEmpty(password)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入密码");
		} else if (password.length() < 6 || password.length() > 16) {
			ToastUtil.showShortToast(getApplicationContext(), "密码不能少于6位或者大于16位");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 网络请求
	 * 通讯
	 */
	private void postMemberLogin() {
		// The progress bar is dismissed in both the REQ_OK and REQ_ERR branches of the callback;
		// any other start code leaves it shown.
		showProBar();
		final String phone = login_editText_number.getText().toString().trim();
		final String password = login_editText_password.getText().toString().trim();

		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		appReqToPost(ApiUrl.USER_LOGIN, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
					case REQ_OK://请求成功
						dismissProBar();
						Log.i(TAG, " -----------res:" + res);
						// The response is parsed twice: once as AbstractMessage to read the result
						// code, and again as Login for the user fields when that code maps to
						// SUCCESS.
						AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
						CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
						switch (commonEnum) {
							case SUCCESS://登录成功
								ToastUtil.showShortToast(LoginActivity.this, "登陆成功");
								Login data = JSONObject.parseObject(res, Login.class);
								mSharePreferenceUtil.getEditor().putString("userId", data.getId()).commit();
								mSharePreferenceUtil.getEditor().putString("userPhone", data.getPhone()).commit();
								// Every activity held in the application's list is finished,
								// including this one if forgot-password was tapped earlier; then
								// this activity finishes as well.
								List<Activity> activitys = mApplication.getActivities();
								for (Activity activity : activitys) {
									activity.finish();
								}
								finish();
								break;
							case FAILED:
								ToastUtil.showShortToast(LoginActivity.this, "请稍后重试");
								break;
							case SRVICEERR:
								ToastUtil.showShortToast(LoginActivity.this, "请稍后重试");
								break;
							case USER_NOT_FOUND://用户不存在
								ToastUtil.showShortToast(LoginActivity.this, "用户不存在");
								break;
							case USER_PARAM_ERROE://手机号或密码不正确
								ToastUtil.showShortToast(LoginActivity.this, "手机号或密码不正确");
								break;
							default:
								break;
						}
						break;
					case REQ_ERR://网络不佳
						dismissProBar();
						Log.i(TAG, "-->" + err.getMessage());
						ToastUtil.showShortToast(LoginActivity.this, "请稍后重试");
						break;
					default:
						break;
				}
			}
		});
	}


	/**
	 * 监听
	 * 点击
	 * 选中
	 */
	class LoginActivityListener implements TextWatcher,OnClickListener{
		public int viewId;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_editText_number:
			case R.id.login_editText_password:
				// Tapping either input field clears isHideInput; the visibility toggle below does
				// the same.
				isHideInput = false;
				break;
				case R.id.login_view_show:
					// Each toggle rebuilds both compound drawables. The left ic_password icon
					// stays the same, while the right icon and the input type switch according to
					// isShowPwd, and then the flag is inverted. Bounds are set from each
					// drawable's minimum size because setCompoundDrawables draws nothing without
					// bounds.
					Drawable img_L = getResources().getDrawable(R.drawable.ic_password);
					img_L.setBounds(0, 0, img_L.getMinimumWidth(), img_L.getMinimumHeight());

					if(isShowPwd){
						Drawable imgR = getResources().getDrawable(R.drawable.ic_password_hide);
						imgR.setBounds(0, 0, imgR.getMinimumWidth(), imgR.getMinimumHeight());
						login_editText_password.setCompoundDrawables(img_L, null, imgR, null);
						login_editText_password.setInputType(129);
						// Moves the cursor to the end of the text after the input type change.
						login_editText_password.setSelection(login_editText_password.getText().length());
						isShowPwd=false;
					}else{
						Drawable imgR = getResources().getDrawable(R.drawable.ic_password_show);
						imgR.setBounds(0, 0, imgR.getMinimumWidth(), imgR.getMinimumHeight());
						login_editText_password.setCompoundDrawables(img_L, null, imgR, null);
						login_editText_password.setInputType(144);
						login_editText_password.setSelection(login_editText_password.getText().length());
						isShowPwd=true;
					}
					isHideInput = false;

					break;
			case R.id.login_button_submit:
				// The request is sent only when every validation check passes; a failed check has
				// already shown its own toast.
				if (validate()) {
					postMemberLogin();
				}
				break;
			case R.id.login_textView_forgotPwd:
				// Registers this activity in the application's list before opening password
				// recovery, so a later successful login finishes it along with the others.
				mApplication.addActivity(LoginActivity.this);
				startActivity(new Intent(LoginActivity.this, SeekPWDActivity.class));
				break;
			case R.id.login_button_registration:
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				// Finishes login after starting registration, so going back from registration does
				// not return here.
				finish();
				break;
				case R.id.login_linear_clause:
					// WebViewActivity receives the clause title and the dataKey "agreement".
					startActivity(new Intent(LoginActivity.this, WebViewActivity.class)
							.putExtra("title", getString(R.string.login_text_btn_clause))
							.putExtra("dataKey", "agreement"));
					break;
			case R.id.title_imageButton_back:
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The pattern is compiled again on every text change, and text matching it is removed.
			// If anything was removed and viewId is the password field, the cleaned text is
			// written back and the cursor is moved to its end. Writing the text fires this method
			// again, but the cleaned text has nothing left to remove, so the repeat stops there.
			Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]");
			Matcher emojiMatcher = emoji.matcher(s.toString());
			String inputStr = emojiMatcher.replaceAll("");
			if (!s.toString().equals(inputStr)) {
				switch (viewId) {
					case R.id.login_editText_password:
						login_editText_password.setText(inputStr);
						login_editText_password.setSelection(inputStr.length());
						break;
					default:
						break;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
