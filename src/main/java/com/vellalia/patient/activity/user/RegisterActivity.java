/*
 * Runs a phone-number sign-up screen in three steps. Tapping the get-code button checks that the
 * number is not empty, then mIsRegistration asks the server whether the number is in use. On
 * SUCCESS it calls mGetverifyCode and shows the code field, the password row and the register
 * button. When the code request succeeds, the button gets a 60-second CountDown and an SmsContent
 * observer on the SMS provider, which writes into the code field; the observer is swapped out on
 * each new request and removed in onDestroy. The register button runs validate and then
 * mRegisterLogin, which posts phone, password and captcha, stores userId and userPhone on success,
 * and finishes every activity the application lists.
 */
package com.vellalia.patient.activity.user;

import com.vellalia.patient.util.ApiUrl;
import android.app.Activity;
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
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Step state is held only in widget visibility: initView hides the code, password and register
 * widgets, and only a SUCCESS from mIsRegistration shows them again.
 */
public class RegisterActivity extends Base2Activity {

    private static final String TAG = "RegisterActivity";
    /**
     * One instance serves as click handler for every tappable view and as the TextWatcher on the
     * password field.
     */
    private RegisterActivityListener activityListener;
    private EditText regiest_editText_loc;
    private LinearLayout register_linear_phoneSuper;
    private TextView register_textView_locCode;
    private EditText register_editText_phone;
    private EditText register_editText_code;
    private RelativeLayout register_relative_pwdSuper;
    private EditText register_editText_password;
    private View register_view_show;
    /**
     * True while the password is shown as plain text; only the register_view_show branch flips it,
     * and it starts false to match the hidden default.
     */
    private boolean isShowPwd = false;
    private Button register_button_register;
    /**
     * Kept in a field so it can be unregistered before a replacement is created and when the
     * activity is destroyed; null until a code request succeeds.
     */
    private SmsContent smsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Sends a page-view event to the analytics SDK each time onCreate runs, which includes
        // recreation after a configuration change.
        MobclickAgent.onEvent(getApplicationContext(), "registerpage_show");
        // initUtil must run before initView, because initView passes activityListener to every
        // setOnClickListener; in the other order every view would get a null listener.
        initUtil();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where no code request ever succeeded, so no observer was
        // registered.
        if (smsContent != null)
            getContentResolver().unregisterContentObserver(smsContent);
    }

    private void initUtil() {
        activityListener = new RegisterActivityListener();
    }

    private void initView() {
        //根布局
        findViewById(R.id.register_relative_root).setBackgroundColor(getResources().getColor(R.color.bg_blue));

        //title布局
        findViewById(R.id.register_include_title).getBackground().setAlpha(0);
        ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
        title_imageButton_back.setOnClickListener(activityListener);
        TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
        title_textView_content.setText("注册");
        // All sizes come from sizeToWin and are applied with COMPLEX_UNIT_PX, so the text size is
        // exactly the returned value with no further sp scaling.
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        findViewById(R.id.title_button_menu).setVisibility(View.GONE);

        //手机归属地选择器
        regiest_editText_loc = (EditText) findViewById(R.id.regiest_editText_loc);
        LinearLayout.LayoutParams lp_regiest_editText_loc = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_regiest_editText_loc.topMargin = sizeToWin(130);
        regiest_editText_loc.setLayoutParams(lp_regiest_editText_loc);
        regiest_editText_loc.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
        regiest_editText_loc.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
        // Not focusable, so a tap reaches onClick and opens SelectLocActivity instead of the
        // keyboard; the field starts GONE, so it only reacts once made visible.
        regiest_editText_loc.setFocusable(false);
        regiest_editText_loc.setOnClickListener(activityListener);
        regiest_editText_loc.setVisibility(View.GONE);
        //手机号布局
        register_linear_phoneSuper = (LinearLayout) findViewById(R.id.register_linear_phoneSuper);
        LinearLayout.LayoutParams lp_register_linear_phoneSuper = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_register_linear_phoneSuper.topMargin = sizeToWin(130);
        register_linear_phoneSuper.setLayoutParams(lp_register_linear_phoneSuper);
        register_linear_phoneSuper.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
        //手机国家码/+86
        register_textView_locCode = (TextView) findViewById(R.id.register_textView_locCode);
        register_textView_locCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        // The country-code prefix is hidden; onActivityResult still fills its text if a region is
        // picked.
        register_textView_locCode.setVisibility(View.GONE);
        //手机号
        register_editText_phone = (EditText) findViewById(R.id.register_editText_phone);
        register_editText_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        register_editText_phone.setOnClickListener(activityListener);
        //验证码
        register_editText_code = (EditText) findViewById(R.id.register_editText_code);
        LinearLayout.LayoutParams lp_register_editText_code = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_register_editText_code.topMargin = sizeToWin(16);
        register_editText_code.setLayoutParams(lp_register_editText_code);
        register_editText_code.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
        register_editText_code.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        register_editText_code.setVisibility(View.GONE);
        //显示按钮所在的布局
        register_relative_pwdSuper = (RelativeLayout) findViewById(R.id.register_relative_pwdSuper);
        LinearLayout.LayoutParams lp_register_relative_pwdSuper = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_register_relative_pwdSuper.topMargin = sizeToWin(16);
        register_relative_pwdSuper.setLayoutParams(lp_register_relative_pwdSuper);
        register_relative_pwdSuper.setPadding(sizeToWin(16), 0, sizeToWin(26), 0);
        register_relative_pwdSuper.setVisibility(View.GONE);
        //密码
        register_editText_password = (EditText) findViewById(R.id.register_editText_password);
        register_editText_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        register_editText_password.setOnClickListener(activityListener);
        //密码显示/隐藏
        register_view_show = findViewById(R.id.register_view_show);
        register_view_show.setOnClickListener(activityListener);
        //占位的view
        View register_view_sustain = findViewById(R.id.register_view_sustain);
        LinearLayout.LayoutParams lp_register_view_sustain = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeToWin(54));
        register_view_sustain.setLayoutParams(lp_register_view_sustain);
        //注册按钮
        register_button_register = (Button) findViewById(R.id.register_button_register);
        LinearLayout.LayoutParams lp_register_button_register = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_register_button_register.topMargin = sizeToWin(20);
        register_button_register.setLayoutParams(lp_register_button_register);
        register_button_register.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        register_button_register.setOnClickListener(activityListener);
        register_button_register.setVisibility(View.GONE);
        //获取验证码按钮
        Button register_button_getCode = (Button) findViewById(R.id.register_button_getCode);
        LinearLayout.LayoutParams lp_register_button_getCode = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_register_button_getCode.topMargin = sizeToWin(20);
        register_button_getCode.setLayoutParams(lp_register_button_getCode);
        register_button_getCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        // This button starts the whole flow; after a successful code request, CountDown is given
        // this same button for 60 seconds.
        register_button_getCode.setOnClickListener(activityListener);
        //用户协议
        LinearLayout register_linear_clause = (LinearLayout) findViewById(R.id.register_linear_clause);
        register_linear_clause.setOnClickListener(activityListener);
        // The TextWatcher branch picks its target field by viewId, so viewId is set to the
        // password field's id before the listener is attached to that field.
        activityListener.viewId = register_editText_password.getId();
        register_editText_password.addTextChangedListener(activityListener);
    }

    /**
     * 输入内容的校验
     */
    private boolean validate() {
        // Stays false unless every check passes; each failure shows one toast and skips the rest.
        boolean valid = false;

        String namePhone = register_editText_phone.getText().toString().trim();
        String password = register_editText_password.getText().toString().trim();
        String verificationCode = register_editText_code.getText().toString().trim();

        // Accepts exactly 11 digits whose prefix is 13, 14, 15 (third digit not 4), 17 or 18; for
        // example 13812345678 matches, while 15412345678 fails on the 4 and 12345678901 fails on
        // the prefix.
        boolean isTruePhone = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$").matcher(namePhone).matches();        //电话验证

        // Checks run in order: empty, length not 11, pattern, then empty code, empty password,
        // password length. Example: 1381234567 has 10 digits, so the user sees the length message
        // and never the pattern one.
        if (StringUtils.isEmpty(namePhone)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入手机号");
        } else if (namePhone.length() != 11) {
            ToastUtil.showShortToast(getApplicationContext(), "手机号必须是11位");
        } else if (!isTruePhone) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入正确的手机号码");
        } else {
            if (StringUtils.isEmpty(verificationCode)) {
                ToastUtil.showShortToast(getApplicationContext(), "请输入验证码");
            } else if (StringUtils.isEmpty(password)) {
                ToastUtil.showShortToast(getApplicationContext(), "请输入密码");
            } else if (password.length() < 6 || password.length() > 16) {
                ToastUtil.showShortToast(getApplicationContext(), "密码不能少于6位或者大于16位");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * 注册
     */
    private void mRegisterLogin() {
        // The bar is dismissed in the REQ_OK and REQ_ERR branches; any other startCode leaves it
        // showing.
        showProBar();

        String phone = register_editText_phone.getText().toString().trim();
        String password = register_editText_password.getText().toString().trim();
        String verificationCode = register_editText_code.getText().toString().trim();

        // Sends the same trimmed values that validate checked, under the keys phone, password and
        // captcha.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("captcha", verificationCode);

        appReqToPost(ApiUrl.USER_REGIST, params, new ReqListener() {
            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    case REQ_OK:
                        Log.i(TAG, "------------res:" + res);
                        dismissProBar();
                        // The reply is parsed twice: first as AbstractMessage to read the result
                        // code, then, only on SUCCESS, as Login from the same JSON to read id and
                        // phone.
                        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                ToastUtil.showShortToast(RegisterActivity.this, "注册成功");
                                Login login = JSONObject.parseObject(res, Login.class);
                                // Each putString gets its own synchronous commit, so both values
                                // are stored before any activity is finished.
                                mSharePreferenceUtil.getEditor().putString("userId", login.getId()).commit();
                                mSharePreferenceUtil.getEditor().putString("userPhone", login.getPhone()).commit();
                                // Closes every activity in mApplication's list and then this one,
                                // so after registering none of the earlier screens remain to
                                // return to.
                                List<Activity> activitys = mApplication.getActivities();
                                for (Activity activity : activitys) {
                                    activity.finish();
                                }
                                finish();
                                break;
                            case FAILED:
                                ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                                break;
                            case SRVICEERR:
                                ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                                break;
                            case ARGS_ERROR:
                                ToastUtil.showShortToast(RegisterActivity.this, "验证码有误");
                                break;

                            default:
                                break;
                        }
                        break;
                    case REQ_ERR:
                        dismissProBar();
                        // On transport failure this path only logs and hides the bar; there is no
                        // toast, unlike the two other requests.
                        Log.i(TAG, "-->" + err.getMessage());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void mGetverifyCode(String phone) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        // Called only from mIsRegistration's SUCCESS branch, so a code is requested only for a
        // number the server reported as free.
        appReqToPost(ApiUrl.USER_SENDSMSCAPTCHA, params, new ReqListener() {
            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    case REQ_OK:
                        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                ToastUtil.showShortToast(RegisterActivity.this, "获取验证码成功");
                                // 60 * 1000 ms in total with a 1000 ms tick gives 60 ticks on the
                                // get-code button; the button is looked up again by id because
                                // initView kept it only in a local.
                                new CountDown(60 * 1000, 1000, (Button) findViewById(R.id.register_button_getCode), RegisterActivity.this).start();
                                // Removes the observer from an earlier successful request first,
                                // so repeated taps leave at most one observer registered.
                                if (smsContent != null)
                                    getContentResolver().unregisterContentObserver(smsContent);
                                smsContent = new SmsContent(RegisterActivity.this, new Handler(), register_editText_code);
                                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
                                break;
                            case FAILED:
                                ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                                break;
                            case SRVICEERR:
                                ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                                break;
                            case ARGS_ERROR:
                                ToastUtil.showShortToast(RegisterActivity.this, "手机号码有误");
                                break;
                            case SEND_MESSAGE_ERROR:
                                ToastUtil.showShortToast(RegisterActivity.this, "发送短信验证码失败");
                                break;
                            default:
                                break;
                        }
                        break;
                    case REQ_ERR:
                        // Network failure here shows a retry toast as well as logging the error.
                        ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                        Log.i(TAG, "-->" + err.getMessage());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 判断手机号码是否被注册了
     */
    private void mIsRegistration(final String phone) {

        // phone is final because the anonymous listener reads it later to pass to mGetverifyCode.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);

        appReqToPost(ApiUrl.USER_ISPHONEUSED, params, new ReqListener() {
            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                switch (startCode) {
                    case REQ_OK:
                        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                // Here SUCCESS means the number is free. The code request is sent
                                // and the remaining fields are shown at once, before the code
                                // request replies; with USER_PHONE_EXISTS they stay hidden.
                                mGetverifyCode(phone);
                                register_editText_code.setVisibility(View.VISIBLE);
                                register_relative_pwdSuper.setVisibility(View.VISIBLE);
                                register_button_register.setVisibility(View.VISIBLE);
                                break;
                            case FAILED:
                                ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                                break;
                            case SRVICEERR:
                                ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                                break;
                            case ARGS_ERROR:
                                ToastUtil.showShortToast(RegisterActivity.this, "手机号码有误");
                                break;
                            case USER_PHONE_EXISTS:
                                ToastUtil.showShortToast(RegisterActivity.this, "手机号码已注册");
                                break;
                            default:
                                break;
                        }
                        break;
                    case REQ_ERR:
                        ToastUtil.showShortToast(RegisterActivity.this, "请稍后重试");
                        Log.i(TAG, "-->" + err.getMessage());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes the texts, and requestCode is not checked. A returned code of
        // +86 becomes the prefix "+86 | ", and the country name goes into the region field.
        if (resultCode == Activity.RESULT_OK) {
            String country = data.getStringExtra("country");
            String code = data.getStringExtra("code");
            regiest_editText_loc.setText("手机归属地  " + country);
            register_textView_locCode.setText(code + " | ");
        }
    }

    /**
     * Shared by every tappable view in initView; onClick branches on the clicked view's id, and
     * the TextWatcher methods act only on the field named by viewId.
     */
    class RegisterActivityListener implements TextWatcher, View.OnClickListener {

        /**
         * Id of the field whose text the watcher may rewrite; initView sets it to the password
         * field's id.
         */
        public int viewId;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_imageButton_back: {
                    finish();
                    break;
                }
                case R.id.register_button_getCode: {//获取验证码
                    String phone = register_editText_phone.getText().toString();
                    // Only emptiness is checked here, on untrimmed text; the full pattern check
                    // waits for validate at registration.
                    if (phone.isEmpty()) {
                        ToastUtil.showShortToast(getApplicationContext(), "请输入手机号");
                        return;
                    }
                    mIsRegistration(phone);

                    break;
                }

                case R.id.register_editText_password:
                case R.id.register_editText_phone: {
                    // Either text field being tapped clears the inherited isHideInput flag.
                    isHideInput = false;
                    break;
                }
                case R.id.regiest_editText_loc: {
                    // Request code 0 arrives in onActivityResult, which does not check it.
                    startActivityForResult(new Intent(RegisterActivity.this, SelectLocActivity.class), 0);
                    break;
                }
                case R.id.register_button_register: {//注册并登陆
                    if (validate() == true) {
                        mRegisterLogin();
                    }

                    break;
                }
                case R.id.register_view_show: {//显示试图
                    // Only the right-hand icon changes; the left one is reloaded each time.
                    // setCompoundDrawables draws nothing without bounds, so each drawable gets its
                    // minimum size.
                    Drawable img_L = getResources().getDrawable(R.drawable.ic_password);
                    img_L.setBounds(0, 0, img_L.getMinimumWidth(), img_L.getMinimumHeight());
                    // isShowPwd true means the text is visible now, so this branch switches to the
                    // hidden state and the hide icon.
                    if (isShowPwd) {//隐藏
                        Drawable img_R = getResources().getDrawable(R.drawable.ic_password_hide);
                        img_R.setBounds(0, 0, img_R.getMinimumWidth(), img_R.getMinimumHeight());
                        register_editText_password.setCompoundDrawables(img_L, null, img_R, null);
                        //设置隐藏密码
                        register_editText_password.setInputType(0x81);
                        // 光标所在的位置
                        register_editText_password.setSelection(register_editText_password.getText().length());
                        isShowPwd = false;
                    } else {//显示
                        Drawable img_R = getResources().getDrawable(R.drawable.ic_password_show);
                        img_R.setBounds(0, 0, img_R.getMinimumWidth(), img_R.getMinimumHeight());
                        register_editText_password.setCompoundDrawables(img_L, null, img_R, null);
                        //设置显示密码
                        register_editText_password.setInputType(0x90);
                        // 光标所在的位置
                        register_editText_password.setSelection(register_editText_password.getText().length());
                        isShowPwd = true;
                    }
                    break;
                }
                case R.id.register_linear_clause: {
                    MobclickAgent.onEvent(getApplicationContext(), "useragreements_show");
                    startActivity(new Intent(RegisterActivity.this, WebViewActivity.class)
                            .putExtra("title", getString(R.string.login_text_btn_clause))
                            .putExtra("dataKey", "agreement"));
                    break;
                }
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removes every character that falls in the pattern's ranges: two surrogate-pair
            // ranges and the U+2600 to U+27FF block.
            String inputStr = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]").matcher(s.toString()).replaceAll("");
            // Rewrites only when something was removed. setText fires this watcher again, but the
            // new text already equals its stripped form, so it stops after one extra call.
            if (s.toString().equals(inputStr) == false) {
                switch (viewId) {
                    case R.id.register_editText_phone:
                        break;
                    case R.id.register_editText_password: {
                        register_editText_password.setText(inputStr);
                        // Keeps the cursor at the end of the cleaned text, since the stripped
                        // string may be shorter than what was typed.
                        register_editText_password.setSelection(inputStr.length());
                        break;
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
