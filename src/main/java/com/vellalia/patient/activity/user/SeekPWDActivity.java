/*
 * Runs the reset-password screen. The user enters a phone number and taps get-code, and
 * mIsRegistration asks the server whether that number has an account. Only the USER_PHONE_EXISTS
 * answer calls mGetverifyCode and reveals the code field, password row and submit button. When the
 * code is sent, an SmsContent observer is registered to fill the code field; it is replaced on
 * each later send and unregistered in onDestroy. Submit runs validate and then mSubmitPassword,
 * which closes the screen on success. One SeekPWDActivityListener instance handles every click and
 * also filters the password text.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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
import com.vellalia.patient.service.CountDown;
import com.vellalia.patient.util.SmsContent;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 忘记密码页面
 * 
 */
public class SeekPWDActivity extends Base2Activity {

	private static final String TAG = "SeekPWDActivity";

	/**
	 * Phone-location field; it starts hidden (GONE) and shows the chosen country after
	 * SelectLocActivity returns.
	 */
	private EditText seekPwd_editText_loc;

	/**
	 * Row holding the location code and phone field; initView gives it the same size and margins
	 * as the other 540-by-80 rows.
	 */
	private LinearLayout seekPwd_linear_phoneSuper;
	private TextView seekPwd_textView_locCode;
	private EditText seekPwd_editText_phone;
	private EditText seekPwd_editText_code;
	private RelativeLayout seekPwd_relative_pwdSuper;
	private EditText seekPwd_editText_password;
	private View seekPwd_view_show;
	private Button seekPwd_button_submit;

	/**
	 * Shared by every view as click listener and by the password field as TextWatcher, so it must
	 * be created in initUtil before initView runs.
	 */
	private SeekPWDActivityListener activityListener;
	/**
	 * Tracks whether the password is shown in plain text; starts false, matching a hidden
	 * password, and flips on each tap of seekPwd_view_show.
	 */
	private boolean isShowPwd = false;
	/**
	 * The SMS observer currently registered, or null if no code has been sent; kept so it can be
	 * unregistered before a replacement and in onDestroy.
	 */
	private SmsContent smsContent;

	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekpwd);
		// Records a page-shown analytics event each time the activity is created.
		MobclickAgent.onEvent(getApplicationContext(), "recoverpage_show");
		// Must run before initView, because initView passes activityListener to setOnClickListener
		// and addTextChangedListener.
		initUtil();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is registered only after a successful code send, so it may still be null
		// here and needs the check.
		if (smsContent != null)
			getContentResolver().unregisterContentObserver(smsContent);
	}

	/**
	 * 初始化工具类
	 */
	private void initUtil() {
		activityListener = new SeekPWDActivityListener();
	}

	/**
	 * 初始化View
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// Paints the root blue and makes the included title bar's background fully transparent, so
		// the title sits on the blue.
		findViewById(R.id.seekPwd_linear_root).setBackgroundColor(getResources().getColor(R.color.bg_blue));
		findViewById(R.id.seekPwd_include_title).getBackground().setAlpha(0);
		// 返回按钮
		ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
		title_imageButton_back.setOnClickListener(activityListener);
		// 标题
		TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
		title_textView_content.setText("重置密码");
		// Text sizes are given in raw pixels from sizeToWin, so they don't go through the system's
		// sp scaling.
		title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// 隐藏菜单按钮
		findViewById(R.id.title_button_menu).setVisibility(View.GONE);

		// 手机归属地
		seekPwd_editText_loc = (EditText) findViewById(R.id.seekPwd_editText_loc);
		LinearLayout.LayoutParams lp_seekPwd_editText_loc = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_seekPwd_editText_loc.topMargin = sizeToWin(130);
		seekPwd_editText_loc.setLayoutParams(lp_seekPwd_editText_loc);
		seekPwd_editText_loc.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
		seekPwd_editText_loc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// Not focusable, so the keyboard never opens; a tap goes to the click listener, which
		// opens the location picker.
		seekPwd_editText_loc.setFocusable(false);
		seekPwd_editText_loc.setOnClickListener(activityListener);
		seekPwd_editText_loc.setVisibility(View.GONE);

		// 手机归属地与手机号SuperView
		seekPwd_linear_phoneSuper = (LinearLayout) findViewById(R.id.seekPwd_linear_phoneSuper);
		LinearLayout.LayoutParams lp_seekPwd_linear_phoneSuper = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_seekPwd_linear_phoneSuper.topMargin = sizeToWin(130);
		seekPwd_linear_phoneSuper.setLayoutParams(lp_seekPwd_linear_phoneSuper);
		seekPwd_linear_phoneSuper.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
		// 手机归属地简写
		seekPwd_textView_locCode = (TextView) findViewById(R.id.seekPwd_textView_locCode);
		seekPwd_textView_locCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// The location code label stays hidden, like the location field; onActivityResult only
		// fills its text.
		seekPwd_textView_locCode.setVisibility(View.GONE);
		// 手机号码
		seekPwd_editText_phone = (EditText) findViewById(R.id.seekPwd_editText_phone);
		seekPwd_editText_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		seekPwd_editText_phone.setOnClickListener(activityListener);

		// 验证码输入框
		seekPwd_editText_code = (EditText) findViewById(R.id.seekPwd_editText_code);
		LinearLayout.LayoutParams lp_seekPwd_editText_code = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_seekPwd_editText_code.topMargin = sizeToWin(16);
		seekPwd_editText_code.setLayoutParams(lp_seekPwd_editText_code);
		seekPwd_editText_code.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
		seekPwd_editText_code.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// The code field, password row and submit button stay hidden until the server says the
		// number is registered (USER_PHONE_EXISTS in mIsRegistration).
		seekPwd_editText_code.setVisibility(View.GONE);

		// 输入密码框SuperView
		seekPwd_relative_pwdSuper = (RelativeLayout) findViewById(R.id.seekPwd_relative_pwdSuper);
		LinearLayout.LayoutParams lp_seekPwd_relative_pwdSuper = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_seekPwd_relative_pwdSuper.topMargin = sizeToWin(16);
		seekPwd_relative_pwdSuper.setLayoutParams(lp_seekPwd_relative_pwdSuper);
		seekPwd_relative_pwdSuper.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
		seekPwd_relative_pwdSuper.setVisibility(View.GONE);
		// 输入密码框
		seekPwd_editText_password = (EditText) findViewById(R.id.seekPwd_editText_password);
		seekPwd_editText_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		seekPwd_editText_password.setOnClickListener(activityListener);
		// 显示密码
		seekPwd_view_show = findViewById(R.id.seekPwd_view_show);
		seekPwd_view_show.setOnClickListener(activityListener);

		// 维持
		View seekPwd_view_sustain = findViewById(R.id.seekPwd_view_sustain);
		LinearLayout.LayoutParams lp_seekPwd_view_sustain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeToWin(54));
		seekPwd_view_sustain.setLayoutParams(lp_seekPwd_view_sustain);

		// 提交按钮
		seekPwd_button_submit = (Button) findViewById(R.id.seekPwd_button_submit);
		LinearLayout.LayoutParams lp_seekPwd_button_submit = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_seekPwd_button_submit.topMargin = sizeToWin(20);
		seekPwd_button_submit.setLayoutParams(lp_seekPwd_button_submit);
		seekPwd_button_submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		seekPwd_button_submit.setOnClickListener(activityListener);
		seekPwd_button_submit.setVisibility(View.GONE);

		// button获取验证码
		Button seekPwd_button_getCode = (Button) findViewById(R.id.seekPwd_button_getCode);
		LinearLayout.LayoutParams lp_seekPwd_button_getCode = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
		lp_seekPwd_button_getCode.topMargin = sizeToWin(20);
		seekPwd_button_getCode.setLayoutParams(lp_seekPwd_button_getCode);
		seekPwd_button_getCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		seekPwd_button_getCode.setOnClickListener(activityListener);

		// 过滤密码框中输入的表情符号
		activityListener.viewId = seekPwd_editText_password.getId();
		// viewId is set to the password field's id just before this, so onTextChanged can tell
		// that the text came from this field.
		seekPwd_editText_password.addTextChangedListener(activityListener);
		

        LinearLayout seekPwd_linear_clause = (LinearLayout) findViewById(R.id.seekPwd_linear_clause);
        // Tapping the terms row opens a WebViewActivity with the agreement.
        seekPwd_linear_clause.setOnClickListener(activityListener);
	}

	/**
	 * 验证数据
	 * 
	 * @return true通过，false没通过
	 */
	private boolean validate() {
		// Stays false unless every check passes; the first failing check shows its toast and later
		// checks are skipped.
		boolean result = false;
		String seekpwdEtPhone = seekPwd_editText_phone.getText().toString();
		String seekpwdEtNewpwd = seekPwd_editText_password.getText().toString();
		String code = seekPwd_editText_code.getText().toString();
		// Accepts exactly 11 digits starting 13, 14, 15, 17 or 18; after 15 the next digit cannot
		// be 4. Example: 13812345678 passes, 15412345678 fails.
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(seekpwdEtPhone);
		boolean isTruePhone = matcher.matches();
		if (StringUtils.isEmpty(seekpwdEtPhone)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入手机号");
		} else if (seekpwdEtPhone.length() < 11) {
			ToastUtil.showShortToast(getApplicationContext(), "手机号不能少于11位");
		} else if (!isTruePhone) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入正确的手机号码");
		}  else if (StringUtils.isEmpty(code)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入验证码");
		} else if (StringUtils.isEmpty(seekpwdEtNewpwd)) {
			ToastUtil.showShortToast(getApplicationContext(), "请输入密码");
		} else if (seekpwdEtNewpwd.length() < 6 || seekpwdEtNewpwd.length() > 16) {
			ToastUtil.showShortToast(getApplicationContext(), "密码不能少于6位或者大于16位");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 请求获取验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	private void mGetverifyCode(String phone) {
		// 待传参数
		Map<String, String> params = new HashMap<String, String>();
		// The phone is sent as typed, untrimmed; mSubmitPassword trims it before sending.
		params.put("phone", phone);
		// 请求发送验证码
		appReqToPost(ApiUrl.USER_SENDSMSCAPTCHA, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:// 请求成功
					// The body is parsed into AbstractMessage only to read its code, which
					// CommonEnum maps to the branch below.
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						ToastUtil.showShortToast(SeekPWDActivity.this, "获取验证码成功");
						// Passes the get-code button to CountDown with the values 60000 and 1000,
						// then starts it.
						new CountDown(60000, 1000, (Button) findViewById(R.id.seekPwd_button_getCode), SeekPWDActivity.this).start();
						
						// 监听短信以自动填充
						if (smsContent != null)
							getContentResolver().unregisterContentObserver(smsContent);
						smsContent = new SmsContent(SeekPWDActivity.this, new Handler(), seekPwd_editText_code);
						// The second argument, true, makes the observer also fire for changes
						// under child URIs of the SMS provider, not just that exact URI.
						getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
						break;
					case FAILED:
						ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
						break;
					case SRVICEERR:
						ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
						break;
					case ARGS_ERROR:
						ToastUtil.showShortToast(SeekPWDActivity.this, "手机号码有误");
						break;
					case SEND_MESSAGE_ERROR:
						ToastUtil.showShortToast(SeekPWDActivity.this, "发送短信验证码失败");
						break;
					default:
						break;
					}
					break;
				// Network or transport failure; only a retry toast is shown, and the previous
				// observer and countdown are left as they were.
				case REQ_ERR:// 请求失败
					ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}

	/**
	 * 提交新密码
	 */
	private void mSubmitPassword() {
		// Shows the progress bar before sending; both response branches dismiss it, so it never
		// stays up after a reply or an error.
		showProBar();
		String phone = seekPwd_editText_phone.getText().toString().trim();
		String password = seekPwd_editText_password.getText().toString().trim();
		// Values are trimmed here, while validate checked the raw text; a password padded with
		// spaces can pass the length check and be sent shorter.
		String verificationCode = seekPwd_editText_code.getText().toString().trim();

		// 待传参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		// The SMS code is sent under the key "captcha".
		params.put("captcha", verificationCode);
		// 请求重置密码
		appReqToPost(ApiUrl.USER_RESETPWD, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:// 请求成功
					dismissProBar();
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					case SUCCESS:
						ToastUtil.showShortToast(SeekPWDActivity.this, "修改成功,请重新登陆");
						Login login = JSONObject.parseObject(res, Login.class);
						// On success, closing the screen returns the user to the previous screen
						// to log in with the new password.
						finish();
						break;
					case FAILED:
						ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
						break;
					case SRVICEERR:
						ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
						break;
					case ARGS_ERROR:
						// An ARGS_ERROR from the reset request is shown as a wrong verification
						// code.
						ToastUtil.showShortToast(SeekPWDActivity.this, "验证码有误");
						break;
					default:
						break;
					}
					break;
				case REQ_ERR:// 请求失败
					dismissProBar();
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}

	/**
	 * 根据手机号判断是否注册了<br>
	 * 确定是否调用验证码接口<br>
	 * 
	 * @param phone
	 *            手机号
	 */
	private void mIsRegistration(final String phone) {
		// 待传参数
		Map<String, String> params = new HashMap<String, String>();
		// The phone is captured as final so the callback can pass it on to mGetverifyCode.
		params.put("phone", phone);
		// 请求判断手机号是否已注册
		appReqToPost(ApiUrl.USER_ISPHONEUSED, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				switch (startCode) {
				case REQ_OK:// 请求成功
					AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
					CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
					switch (commonEnum) {
					// For this query SUCCESS means the number is free, so for a reset it means no
					// account exists and no code is requested.
					case SUCCESS:
						ToastUtil.showShortToast(SeekPWDActivity.this, "手机号码未注册");
						break;
					case FAILED:
						ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
						break;
					case SRVICEERR:
						ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
						break;
					case ARGS_ERROR:
						ToastUtil.showShortToast(SeekPWDActivity.this, "手机号码有误");
						break;
					// Only this answer leads to sending the SMS code, and it also reveals the rest
					// of the form for the next step.
					case USER_PHONE_EXISTS:
						mGetverifyCode(phone);
						// 能获取验证码后就显示验证码框
						seekPwd_editText_code.setVisibility(View.VISIBLE);
						seekPwd_relative_pwdSuper.setVisibility(View.VISIBLE);
						seekPwd_button_submit.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					break;
				case REQ_ERR:// 请求失败
					ToastUtil.showShortToast(SeekPWDActivity.this, "请稍后重试");
					Log.i(TAG, "-->" + err.getMessage());
					break;
				}
			}
		});
	}

	/**
	 * 处理选择归属地页面的回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any RESULT_OK result is read as a location pick.
		if (resultCode == RESULT_OK) {
			// 获取数据
			String country = data.getStringExtra("country");
			String code = data.getStringExtra("code");
			// 显示位置数据
			seekPwd_editText_loc.setText("手机归属地  " + country);
			// The code is shown with a " | " separator, for example "86" becomes "86 | ".
			seekPwd_textView_locCode.setText(code + " | ");
		}
	}

	/**
	 * 该activity的监听器
	 */
	class SeekPWDActivityListener implements View.OnClickListener, TextWatcher {
		/**
		 * Set once in initView to the password field's id; onTextChanged acts only while it holds
		 * that id.
		 */
		public int viewId;

		/**
		 * 点击事件
		 */
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.title_imageButton_back:// 返回按钮
				finish();
				break;

			case R.id.seekPwd_editText_loc:// 进入选择归属地页面
				intent = new Intent(SeekPWDActivity.this, SelectLocActivity.class);
				// Opens the location picker with request code 0; the choice comes back through
				// onActivityResult.
				startActivityForResult(intent, 0);
				break;
			case R.id.seekPwd_editText_phone:
			case R.id.seekPwd_editText_password:
				// Taps on the phone or password field only clear the inherited isHideInput flag.
				isHideInput = false;
				break;
			case R.id.seekPwd_view_show:// 显示或影藏输入密码
				Drawable img_L = getResources().getDrawable(R.drawable.ic_password);
				img_L.setBounds(0, 0, img_L.getMinimumWidth(), img_L.getMinimumHeight());
				// When the password is visible, the tap hides it and switches to the hide icon;
				// otherwise it shows it and switches to the show icon. Each branch flips isShowPwd
				// to match.
				if (isShowPwd) {
					// 图片
					Drawable img_R = getResources().getDrawable(R.drawable.ic_password_hide);
					img_R.setBounds(0, 0, img_R.getMinimumWidth(), img_R.getMinimumHeight());
					seekPwd_editText_password.setCompoundDrawables(img_L, null, img_R, null);
					// 设置隐藏密码
					seekPwd_editText_password.setInputType(0X00000081);
					// 密码框位移至结尾
					seekPwd_editText_password.setSelection(seekPwd_editText_password.getText().length());

					isShowPwd = false;
				} else {
					// 图片
					Drawable img_R = getResources().getDrawable(R.drawable.ic_password_show);
					img_R.setBounds(0, 0, img_R.getMinimumWidth(), img_R.getMinimumHeight());
					seekPwd_editText_password.setCompoundDrawables(img_L, null, img_R, null);
					// 设置显示密码
					seekPwd_editText_password.setInputType(0X00000090);
					// 密码框位移至结尾
					seekPwd_editText_password.setSelection(seekPwd_editText_password.getText().length());

					isShowPwd = true;
				}
				isHideInput = false;
				break;
			case R.id.seekPwd_button_submit:// 提交
				// Nothing is sent unless every field passes validate.
				if (validate()) {
					mSubmitPassword();
				}
				break;
			case R.id.seekPwd_button_getCode:// 获取验证码
				// 获取手机号 判断手机号 判断是否已经注册了
				String phone = seekPwd_editText_phone.getText().toString();
				// Only emptiness is checked here; format checks run in validate at submit time,
				// and the server rejects a bad number with ARGS_ERROR.
				if (phone.isEmpty()) {
					ToastUtil.showShortToast(getApplicationContext(), "请输入手机号");
				} else {
					mIsRegistration(phone);
				}
				break;
			case R.id.seekPwd_linear_clause: // 条款
                intent = new Intent(SeekPWDActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.login_text_btn_clause));
                intent.putExtra("dataKey", "agreement");
                startActivity(intent);
                break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The listener is attached as a TextWatcher only to the password field, so this case
			// is the one that runs.
			switch (viewId) {
			case R.id.seekPwd_editText_password: {
				// Removes characters in the listed surrogate-pair and symbol ranges, which the
				// source comment calls emoji.
				final Pattern EMOJI = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]");
				String inputStr = EMOJI.matcher(s.toString()).replaceAll("");
				// Calling setText triggers onTextChanged again, but the cleaned text then equals
				// its filtered form, so the equality check stops a loop. Example: "ab" plus an
				// emoji becomes "ab", and the next pass changes nothing.
				if (!s.toString().equals(inputStr)) {
					seekPwd_editText_password.setText(inputStr);
					// Puts the cursor at the end, since setText replaces the whole text and would
					// move it.
					seekPwd_editText_password.setSelection(inputStr.length());
				}

			}
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
