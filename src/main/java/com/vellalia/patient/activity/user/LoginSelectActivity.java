/*
 * Shows the entry screen with register, log-in and a third full-width button, and sends the first
 * two to their own screens. onCreate loads the layout, reports a page-shown analytics event,
 * creates the single click listener in initUtil, and then sizes and wires every view in initView.
 * That order matters because initView hands the listener to each button. Every dimension passes
 * through sizeToWin, and text sizes are applied as raw pixels. The inner listener dispatches on
 * view id: back finishes the activity, and the other two call mApplication.addActivity with this
 * activity and then start RegisterActivity or LoginActivity.
 */
package com.vellalia.patient.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.view.WaveView;

public class LoginSelectActivity extends Base2Activity {

    public static final String TAG = "LoginSelectActivity";

    /**
     * One listener instance serves every clickable view on this screen; it stays null until
     * initUtil runs.
     */
    private LoginSelectActivityListener activityListener;

    private void initUtil() {
        activityListener = new LoginSelectActivityListener();
    }

    private void initView() {

        // 标题
        final ImageButton title_imageButton_back = (ImageButton) findViewById(R.id.title_imageButton_back);
        title_imageButton_back.setImageResource(R.drawable.ic_back_blue);
        title_imageButton_back.setOnClickListener(activityListener);
        final TextView title_textView_content = (TextView) findViewById(R.id.title_textView_content);
        title_textView_content.setText("登录");
        // COMPLEX_UNIT_PX makes the value from sizeToWin be taken as pixels, with no further
        // density scaling.
        title_textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
        findViewById(R.id.title_button_menu).setVisibility(View.GONE);
        // Alpha 0 on the background drawable makes the title bar's background fully transparent
        // while its back button and text stay visible.
        findViewById(R.id.loginSelect_include_title).getBackground().setAlpha(0);
        // logo
        final ImageView loginSelect_textView_logo = (ImageView) findViewById(R.id.loginSelect_textView_logo);
        // LinearLayout.LayoutParams are used because the logo's parent must be a LinearLayout; a
        // params type that does not match the parent fails at layout time with a class cast error.
        final LinearLayout.LayoutParams lp_loginSelect_textView_logo = new LinearLayout.LayoutParams(sizeToWin(200), sizeToWin(200));
        lp_loginSelect_textView_logo.topMargin = sizeToWin(176);
        loginSelect_textView_logo.setLayoutParams(lp_loginSelect_textView_logo);
        final TextView loginSelect_textView_cn = (TextView) findViewById(R.id.loginSelect_textView_cn);
        loginSelect_textView_cn.setPadding(0, sizeToWin(10), 0, 0);
        loginSelect_textView_cn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(40));
        // 注册按钮
        final Button loginSelect_button_reg = (Button) findViewById(R.id.loginSelect_button_reg);
        final LinearLayout.LayoutParams lp_loginSelect_button_reg = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_loginSelect_button_reg.bottomMargin = sizeToWin(24);
        loginSelect_button_reg.setLayoutParams(lp_loginSelect_button_reg);
        loginSelect_button_reg.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
        loginSelect_button_reg.setOnClickListener(activityListener);
        // 登录按钮
        final Button loginSelect_button_login = (Button) findViewById(R.id.loginSelect_button_login);
        final LinearLayout.LayoutParams lp_loginSelect_button_login = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_loginSelect_button_login.bottomMargin = sizeToWin(125);
        loginSelect_button_login.setLayoutParams(lp_loginSelect_button_login);
        loginSelect_button_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
        loginSelect_button_login.setOnClickListener(activityListener);
        // 微信登录按钮
        final Button loginSelect_button_weixin = (Button) findViewById(R.id.loginSelect_button_weixin);
        final LinearLayout.LayoutParams lp_loginSelect_button_weixin = new LinearLayout.LayoutParams(sizeToWin(540), sizeToWin(80));
        lp_loginSelect_button_weixin.bottomMargin = sizeToWin(120);
        loginSelect_button_weixin.setLayoutParams(lp_loginSelect_button_weixin);
        // A left padding of sizeToWin(180) inside a button sizeToWin(540) wide shifts its label
        // well to the right of the others.
        loginSelect_button_weixin.setPadding(sizeToWin(180), 0, 0, 0);
        loginSelect_button_weixin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
        loginSelect_button_weixin.setOnClickListener(activityListener);
        // 水波
        final WaveView loginSelect_waveView_view = (WaveView) findViewById(R.id.loginSelect_waveView_view);
        final RelativeLayout.LayoutParams lp_loginSelect_waveView_view = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                sizeToWin(500));
        // Pins the wave view, full width and sizeToWin(500) tall, to the bottom of its
        // RelativeLayout parent, so it sits behind the lower part of the screen.
        lp_loginSelect_waveView_view.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        loginSelect_waveView_view.setLayoutParams(lp_loginSelect_waveView_view);

    }

    class LoginSelectActivityListener implements View.OnClickListener {

        public int viewId;

        @Override
        public void onClick(View v) {
            // Dispatches by view id; any id not matched falls to default and does nothing.
            switch (v.getId()) {
                case R.id.title_imageButton_back:
                    finish();
                    break;
                case R.id.loginSelect_button_reg:
                    // The activity is registered with mApplication before the next screen starts,
                    // and it stays open underneath it.
                    mApplication.addActivity(LoginSelectActivity.this);
                    startActivity(new Intent(LoginSelectActivity.this, RegisterActivity.class));
                    break;
                case R.id.loginSelect_button_login:
                    mApplication.addActivity(LoginSelectActivity.this);
                    startActivity(new Intent(LoginSelectActivity.this, LoginActivity.class));
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        // The analytics event is sent on every creation, including recreation after a
        // configuration change.
        MobclickAgent.onEvent(getApplicationContext(), "doorpage_show");
        // initUtil must run before initView, otherwise the buttons would be given a null listener
        // and taps would do nothing.
        initUtil();
        initView();
    }
}
