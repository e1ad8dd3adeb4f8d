/*
 * Builds the user center page inside MainActivity: a pull-to-zoom header that shows the login
 * state, rows that open member pages, and a log-out button. onResume first replays any member
 * action that was waiting on login. It then styles the header from mActivity.userPhone. When a
 * phone is set, it posts a centerInfo request whose success response fills the coupon count, the
 * wallet text and the balance field. UserPageListener receives both row clicks and pull-zoom
 * events, and a pull that ends refreshes the same data. Member rows check mActivity.userId; when
 * it is empty they record a workWait code and open LoginSelectActivity, so the next resume can
 * open the page the user asked for.
 */
package com.vellalia.patient.fragment;

import com.vellalia.patient.util.ApiUrl;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.AboutActivity;
import com.vellalia.patient.activity.attach.HelpActivity;
import com.vellalia.patient.activity.attach.PatientActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.user.BookingActivity;
import com.vellalia.patient.activity.user.CouponActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.activity.user.MyDoctorActivity;
import com.vellalia.patient.activity.user.UserAccountActivity;
import com.vellalia.patient.activity.user.UserBarcodeActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.entity.CenterInfo;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.view.zoom.PullToZoomBase;
import com.vellalia.patient.view.zoom.PullToZoomScrollViewEx;
import com.vellalia.patient.vo.AbstractMessage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class UserPageFragment extends Fragment {

    /**
     * Host activity, cast once in onCreate. The fragment must be attached to a MainActivity or the
     * cast throws. Its login fields, sizeToWin and request helper are used throughout the page.
     */
    private MainActivity mActivity;

    /**
     * Log tag for the info messages written when a request fails and when no app store can open
     * the rating link.
     */
    public static final String TAG = "UserPageFragment";

    /**
     * Views looked up in initView and kept because onResume, the exit click and the centerInfo
     * callback change their text or style later.
     */
    private TextView user_textView_user, user_textView_myMakeCount;
    private TextView user_textView_myCouponCount, user_textView_myMoneyCount;
    private Button user_button_exit;

    /**
     * Wallet balance as text, for example "12.35". It is null until the first successful
     * centerInfo response and again after log out, so the wallet page can receive a null "balance" extra.
     */
    private String balance;

    /**
     * Codes stored in workWait, one for each member page that needs login. 0, the int default,
     * means nothing is pending, and each code maps to one case in disposeWorkWait.
     */
    private final int TAG_WORK_WAIT_MYDOCTOR = 101;
    private final int TAG_WORK_WAIT_MYMAKE = 102;
    private final int TAG_WORK_WAIT_MYCASE = 103;
    private final int TAG_WORK_WAIT_COUPON = 104;
    private final int TAG_WORK_WAIT_MYMONEY = 105;
    private final int TAG_WORK_WAIT_CODETWO = 106;
    /**
     * Set by onClick just before the login screen opens. Read and cleared by disposeWorkWait on
     * the next resume.
     */
    private int workWait;

    /**
     * A single listener shared by every clickable view and by the pull-to-zoom view. It is created
     * in onCreate so it exists before initView hands it out.
     */
    private UserPageListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so mActivity and mListener are ready when initView uses them.
        initDataAndUtil();
    }

    private void initDataAndUtil() {
        mActivity = (MainActivity) getActivity();
        mListener = new UserPageListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so layout attributes on the XML root are not applied here.
        View view = inflater.inflate(R.layout.fragment_userpage, null);

        // Analytics event sent each time the view is created, not on each resume.
        MobclickAgent.onEvent(mActivity, "usercenter_show");

        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the header is restyled, so a page that waited on login opens as soon as the
        // user comes back from the login screen.
        disposeWorkWait();

        // Logged-in look: phone text in white on a transparent background, with the exit button
        // shown. setTextSize(24) is in sp and replaces the pixel size set in initView.
        if (mActivity.userPhone != null && !mActivity.userPhone.isEmpty()) {
            user_textView_user.setText(mActivity.userPhone);
            user_textView_user.getBackground().setAlpha(0);
            user_textView_user.setTextColor(getResources().getColor(R.color.white));
            user_textView_user.setTextSize(24);
            user_button_exit.setVisibility(View.VISIBLE);
            // Refreshes the coupon count and balance on every resume while logged in.
            getUserShowData();
        } else {
            // Logged-out look, the same styling the exit click applies: opaque background, blue 18
            // sp text, and the exit button removed from the layout.
            user_textView_user.setText("登录/注册");
            user_textView_user.getBackground().setAlpha(255);
            user_textView_user.setTextColor(getResources().getColor(R.color.bg_blue));
            user_textView_user.setTextSize(18);
            user_button_exit.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {

        // Root scroll view that takes three separately inflated parts: a zoom image, a header over
        // it and the scrolling content.
        PullToZoomScrollViewEx pullToZoom_scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.user_pullToZoom_root);

        View zoomView = LayoutInflater.from(mActivity).inflate(R.layout.view_zoom_imageview, null, false);
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.layout_zoom_view, null, false);
        // Header height is set both on its inner relative layout and through setHeaderViewSize,
        // with the same sizeToWin(260) value, so the two agree.
        headerView.findViewById(R.id.user_relative_user).getLayoutParams().height = mActivity.sizeToWin(260);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_userpage, null, false);

        pullToZoom_scrollView.setZoomView(zoomView);
        pullToZoom_scrollView.setHeaderView(headerView);
        pullToZoom_scrollView.setHeaderViewSize(LayoutParams.MATCH_PARENT, mActivity.sizeToWin(260));
        pullToZoom_scrollView.setScrollContentView(contentView);
        // Pull events go to mListener, whose onPullZoomEnd reloads the center data.
        pullToZoom_scrollView.setOnPullZoomListener(mListener);

        // 顶部
        user_textView_user = (TextView) headerView.findViewById(R.id.user_textView_user);
        // The name text wraps its width and has a fixed height. sizeToWin results are used as
        // pixels throughout, as the COMPLEX_UNIT_PX text sizes show.
        RelativeLayout.LayoutParams lp_user_textView_user = (RelativeLayout.LayoutParams) user_textView_user.getLayoutParams();
        lp_user_textView_user.height = mActivity.sizeToWin(68);
        lp_user_textView_user.width = LayoutParams.WRAP_CONTENT;
        user_textView_user.setPadding(mActivity.sizeToWin(30), 0, mActivity.sizeToWin(30), 0);
        user_textView_user.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(34));
        user_textView_user.setOnClickListener(mListener);
        // The code image is hidden but keeps its space in the header. Its click case still checks
        // login and can record TAG_WORK_WAIT_CODETWO.
        ImageView user_imageView_codeTwo = (ImageView) headerView.findViewById(R.id.user_imageView_codeTwo);
        user_imageView_codeTwo.setVisibility(View.INVISIBLE);
        user_imageView_codeTwo.setOnClickListener(mListener);

        // 中间
        LinearLayout.LayoutParams lp1 = (LayoutParams) contentView.findViewById(R.id.user_view_line1).getLayoutParams();
        lp1.topMargin = mActivity.sizeToWin(16);
        LinearLayout.LayoutParams lp2 = (LayoutParams) contentView.findViewById(R.id.user_view_line2).getLayoutParams();
        lp2.topMargin = mActivity.sizeToWin(16);
        LinearLayout.LayoutParams lp3 = (LayoutParams) contentView.findViewById(R.id.user_view_line3).getLayoutParams();
        lp3.topMargin = mActivity.sizeToWin(16);

        // 我的医生
        setViewSize(contentView.findViewById(R.id.user_textView_myDoctor));
        // 我的病例
        setViewSize(contentView.findViewById(R.id.user_textView_myCase));
        // 我的预约
        LinearLayout user_linear_myMake = (LinearLayout) contentView.findViewById(R.id.user_linear_myMake);
        // Rows with a count on the right are LinearLayouts holding a label and a count text. The
        // row itself gets the listener, so a tap anywhere on it is handled.
        LinearLayout.LayoutParams lp_user_linear_myMake = new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.sizeToWin(87));
        user_linear_myMake.setLayoutParams(lp_user_linear_myMake);
        user_linear_myMake.setOnClickListener(mListener);
        TextView user_textView_myMake = (TextView) contentView.findViewById(R.id.user_textView_myMake);
        user_textView_myMake.setPadding(mActivity.sizeToWin(30), 0, 0, 0);
        user_textView_myMake.setCompoundDrawablePadding(mActivity.sizeToWin(24));
        user_textView_myMake.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
        user_textView_myMakeCount = (TextView) contentView.findViewById(R.id.user_textView_myMakeCount);
        user_textView_myMakeCount.setPadding(0, 0, mActivity.sizeToWin(25), 0);
        user_textView_myMakeCount.setCompoundDrawablePadding(mActivity.sizeToWin(24));
        user_textView_myMakeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
        // 我的优惠券
        LinearLayout user_linear_coupon = (LinearLayout) contentView.findViewById(R.id.user_linear_coupon);
        LinearLayout.LayoutParams lp_user_linear_coupon = new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.sizeToWin(87));
        user_linear_coupon.setLayoutParams(lp_user_linear_coupon);
        user_linear_coupon.setOnClickListener(mListener);
        TextView user_textView_myCoupon = (TextView) contentView.findViewById(R.id.user_textView_myCoupon);
        user_textView_myCoupon.setPadding(mActivity.sizeToWin(30), 0, 0, 0);
        user_textView_myCoupon.setCompoundDrawablePadding(mActivity.sizeToWin(24));
        user_textView_myCoupon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
        user_textView_myCouponCount = (TextView) contentView.findViewById(R.id.user_textView_myCouponCount);
        user_textView_myCouponCount.setPadding(0, 0, mActivity.sizeToWin(25), 0);
        user_textView_myCouponCount.setCompoundDrawablePadding(mActivity.sizeToWin(24));
        // Count texts use 28 px, against 30 px for the labels.
        user_textView_myCouponCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(28));
        // 我的钱包
        LinearLayout user_linear_myMoney = (LinearLayout) contentView.findViewById(R.id.user_linear_myMoney);
        LinearLayout.LayoutParams lp_user_linear_myMoney = new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.sizeToWin(87));
        user_linear_myMoney.setLayoutParams(lp_user_linear_myMoney);
        user_linear_myMoney.setOnClickListener(mListener);
        TextView user_textView_myMoney = (TextView) contentView.findViewById(R.id.user_textView_myMoney);
        user_textView_myMoney.setPadding(mActivity.sizeToWin(30), 0, 0, 0);
        user_textView_myMoney.setCompoundDrawablePadding(mActivity.sizeToWin(24));
        user_textView_myMoney.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
        user_textView_myMoneyCount = (TextView) contentView.findViewById(R.id.user_textView_myMoneyCount);
        user_textView_myMoneyCount.setPadding(0, 0, mActivity.sizeToWin(25), 0);
        user_textView_myMoneyCount.setCompoundDrawablePadding(mActivity.sizeToWin(24));
        user_textView_myMoneyCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(28));

        // 底部
        // 帮助
        setViewSize(contentView.findViewById(R.id.user_textView_help));
        // 应用评分
        setViewSize(contentView.findViewById(R.id.user_textView_grade));
        // 媒体合作
        setViewSize(contentView.findViewById(R.id.user_textView_partner));
        // 关于我们
        setViewSize(contentView.findViewById(R.id.user_textView_aboutUs));

        // Exit button with a fixed 650 by 80 size and equal top and bottom margins. onResume and
        // the exit click decide its visibility.
        user_button_exit = (Button) contentView.findViewById(R.id.user_button_exit);
        LinearLayout.LayoutParams lp_user_button_exit = new LayoutParams(mActivity.sizeToWin(650), mActivity.sizeToWin(80));
        lp_user_button_exit.topMargin = mActivity.sizeToWin(37);
        lp_user_button_exit.bottomMargin = mActivity.sizeToWin(37);
        user_button_exit.setLayoutParams(lp_user_button_exit);
        user_button_exit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
        user_button_exit.setOnClickListener(mListener);
    }

    /**
     * Gives a plain menu row the shared row style: full width, 87 high, 30 left and 25 right
     * padding, a 24 icon gap, 30 px text, and mListener for clicks. The view must be a TextView
     * inside a LinearLayout because of the casts and the new LinearLayout params, which also
     * replace any margins from the XML.
     */
    private void setViewSize(View view) {
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mActivity.sizeToWin(87));
        view.setLayoutParams(lp);
        view.setPadding(mActivity.sizeToWin(30), 0, mActivity.sizeToWin(25), 0);
        ((TextView) view).setCompoundDrawablePadding(mActivity.sizeToWin(24));
        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.sizeToWin(30));
        view.setOnClickListener(mListener);
    }

    /**
     * One object serves all clicks and the pull-zoom callbacks. As an inner class it reads and
     * writes the fragment's fields directly, such as workWait and balance.
     */
    class UserPageListener implements View.OnClickListener, PullToZoomBase.OnPullZoomListener {

        private int viewId;

        public UserPageListener() {
        }

        public UserPageListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            // Shared intent, used only by the cases that call setClass on it. The other cases
            // build their own.
            Intent intent = new Intent();
            // Each case first sends its analytics event, except the code image case.
            switch (v.getId()) {
                case R.id.user_textView_myDoctor: // 我的医生
                    MobclickAgent.onEvent(mActivity, "usercenter_clickdoc");
                    // Member pages need a non-empty userId. Otherwise the target is remembered in
                    // workWait and login opens, and disposeWorkWait finishes the jump on the next
                    // resume.
                    if (mActivity.userId != null && !mActivity.userId.isEmpty()) {
                        startActivity(new Intent(mActivity, MyDoctorActivity.class));
                    } else {
                        workWait = TAG_WORK_WAIT_MYDOCTOR;
                        // Started from the activity and not for a result; the fragment notices the
                        // return only through onResume.
                        mActivity.startActivity(new Intent(mActivity, LoginSelectActivity.class));
                    }
                    break;
                case R.id.user_linear_myMake: // 我的预约
                    MobclickAgent.onEvent(mActivity, "usercenter_clickorder");
                    if (mActivity.userId != null && !mActivity.userId.isEmpty()) {
                        startActivity(new Intent(mActivity, BookingActivity.class));
                    } else {
                        workWait = TAG_WORK_WAIT_MYMAKE;
                        mActivity.startActivity(new Intent(mActivity, LoginSelectActivity.class));
                    }
                    break;
                case R.id.user_textView_myCase: // 我的病例
                    MobclickAgent.onEvent(mActivity, "usercenter_clickinformation");
                    if (mActivity.userId != null && !mActivity.userId.isEmpty()) {
                        startActivity(new Intent(mActivity, PatientActivity.class));
                    } else {
                        workWait = TAG_WORK_WAIT_MYCASE;
                        mActivity.startActivity(new Intent(mActivity, LoginSelectActivity.class));
                    }
                    break;
                case R.id.user_linear_coupon: // 我的优惠卷
                    MobclickAgent.onEvent(mActivity, "usercenter_clickcoupon");
                    if (mActivity.userId != null && !mActivity.userId.isEmpty()) {
                        startActivity(new Intent(mActivity, CouponActivity.class));
                    } else {
                        workWait = TAG_WORK_WAIT_COUPON;
                        mActivity.startActivity(new Intent(mActivity, LoginSelectActivity.class));
                    }
                    break;
                case R.id.user_linear_myMoney: // 我的钱包
                    MobclickAgent.onEvent(mActivity, "usercenter_clickwallet");
                    if (mActivity.userId != null && !mActivity.userId.isEmpty()) {
                        // Passes the cached balance text, which is null until a centerInfo
                        // success. No fresh request is awaited here.
                        startActivity(new Intent(mActivity, UserAccountActivity.class).putExtra("balance", balance));
                    } else {
                        workWait = TAG_WORK_WAIT_MYMONEY;
                        mActivity.startActivity(new Intent(mActivity, LoginSelectActivity.class));
                    }
                    break;
                case R.id.user_textView_help: // 帮助
                    MobclickAgent.onEvent(mActivity, "usercenter_clickhelp");
                    intent.setClass(mActivity, HelpActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_textView_grade: // 应用评分
                    MobclickAgent.onEvent(mActivity, "usercenter_clickgrade");
                    // The market URI names this app's own package, so an installed store opens the
                    // app's page.
                    Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                    } catch (ActivityNotFoundException e) {
                        // 没有应用市场时不跳转
                        Log.i(TAG, "-->" + e.getMessage());
                    }
                    break;
                case R.id.user_textView_partner: // 媒体合作
                    MobclickAgent.onEvent(mActivity, "usercenter_clickmedia");
                    // Opens WebViewActivity with a title from resources and a dataKey of "news".
                    startActivity(new Intent(mActivity, WebViewActivity.class)
                            .putExtra("title", getString(R.string.media_cooperation))
                            .putExtra("dataKey", "news"));
                    break;
                case R.id.user_textView_aboutUs: // 关于我们
                    MobclickAgent.onEvent(mActivity, "usercenter_clickaboutus");
                    intent.setClass(mActivity, AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_button_exit: // 退出
                    MobclickAgent.onEvent(mActivity, "usercenter_clickout");
                    // Resets the header and counts locally, the same as onResume's logged-out
                    // branch, before mActivity.exit(). It also drops balance so the wallet page
                    // will not get the old value.
                    user_textView_user.setText("登录/注册");
                    user_textView_user.getBackground().setAlpha(255);
                    user_textView_user.setTextColor(getResources().getColor(R.color.bg_blue));
                    user_textView_user.setTextSize(18);
                    user_button_exit.setVisibility(View.GONE);
                    user_textView_myCouponCount.setText("");
                    user_textView_myMoneyCount.setText("");
                    balance = null;
                    mActivity.exit();
                    break;
                case R.id.user_textView_user: // 登录
                    MobclickAgent.onEvent(mActivity, "usercenter_clicklogin");
                    // Acts only while logged out; when a phone is set, tapping the header does
                    // nothing. This check uses userPhone, while the member rows use userId.
                    if (!(mActivity.userPhone != null && !mActivity.userPhone.isEmpty())) {
                        intent.setClass(mActivity, LoginSelectActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.user_imageView_codeTwo: // 二维码
                    // Same login gate as the member rows, with its own workWait code.
                    if (mActivity.userId != null && !mActivity.userId.isEmpty()) {
                        startActivity(new Intent(mActivity, UserBarcodeActivity.class));
                    } else {
                        workWait = TAG_WORK_WAIT_CODETWO;
                        mActivity.startActivity(new Intent(mActivity, LoginSelectActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPullZooming(int newScrollValue) {
        }

        @Override
        public void onPullZoomEnd() {
            // Reloads only when mUserId is non-null, while the request itself sends
            // mActivity.userId.
            if (mActivity.mUserId != null) {
                getUserShowData();
            }
        }

    }

    /**
     * Posts userId to the centerInfo endpoint. The callback runs later and writes straight into
     * balance and the count views kept by initView.
     */
    private void getUserShowData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", mActivity.userId);
        mActivity.appReqToPost(ApiUrl.MAIN_CENTERINFO, params, new ReqListener() {

            @Override
            protected void resData(int what, String response, VolleyError error) {
                switch (what) {
                    // REQ_OK carries the response body. REQ_ERR carries the VolleyError.
                    case BaseFragmentActivity.REQ_OK:
                        // The body is parsed twice: first as AbstractMessage, just to read the
                        // code, then on SUCCESS as CenterInfo for the data. Any other code changes
                        // nothing on the page.
                        AbstractMessage abstractMessage = JSONObject.parseObject(response, AbstractMessage.class);
                        CommonEnum commonEnum = CommonEnum.getCommonEnum(abstractMessage.getCode());
                        switch (commonEnum) {
                            case SUCCESS:
                                CenterInfo centerInfo = JSONObject.parseObject(response, CenterInfo.class);
                                // Balance is rounded to two places half up, then turned into
                                // double text, so trailing zeros drop: 12.345 gives "12.35", 12.50
                                // gives "12.5" and 10 gives "10.0".
                                balance = centerInfo.getBalance().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
                                // Shows text such as "3 张", while the wallet row shows text such
                                // as "¥ 12.5".
                                user_textView_myCouponCount.setText(centerInfo.getCount() + " 张");
                                user_textView_myMoneyCount.setText("¥ " + balance);
                                break;
                        }
                        break;
                    case BaseFragmentActivity.REQ_ERR:
                        // Errors are only logged, and the shown counts and balance stay as they
                        // were.
                        Log.i(TAG, "-->" + error.getMessage());
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Builds a prompt dialog with a centered message. The positive button opens
     * LoginSelectActivity without setting workWait, so no page follows the login. The negative
     * button only dismisses the dialog.
     */
    private void login() {

        TextView tv_message = new TextView(mActivity);
        tv_message.setText("您还没有登录,请先登录!");
        tv_message.setTextSize(20);
        tv_message.setGravity(Gravity.CENTER);

        LinearLayout layout_msg = new LinearLayout(mActivity);
        LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout_msg.addView(tv_message, pm);
        // The 20 here is raw pixels, not scaled through sizeToWin like the page layout.
        layout_msg.setPadding(0, 20, 0, 0);
        layout_msg.setGravity(Gravity.CENTER);

        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle("提示");
        dialog.setView(layout_msg);
        dialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mActivity, LoginSelectActivity.class);
                mActivity.startActivity(intent);
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }

    /**
     * Replays the member action recorded in workWait. Each case clears workWait before its check,
     * so the action is tried once: if the user comes back from login without signing in, nothing
     * opens now or later. Only one action can wait, and a later click overwrites an earlier code.
     */
    private void disposeWorkWait() {
        switch (workWait) {
            case TAG_WORK_WAIT_MYDOCTOR:
                workWait = 0;
                // Login is checked here through mUserId, not through the userId field that onClick
                // tests.
                if (mActivity.mUserId != null && !mActivity.mUserId.isEmpty()) {
                    startActivity(new Intent(mActivity, MyDoctorActivity.class));
                }
                break;
            case TAG_WORK_WAIT_MYMAKE:
                workWait = 0;
                if (mActivity.mUserId != null && !mActivity.mUserId.isEmpty()) {
                    startActivity(new Intent(mActivity, BookingActivity.class));
                }
                break;
            case TAG_WORK_WAIT_MYCASE:
                workWait = 0;
                if (mActivity.mUserId != null && !mActivity.mUserId.isEmpty()) {
                    startActivity(new Intent(mActivity, PatientActivity.class));
                }
                break;
            case TAG_WORK_WAIT_COUPON:
                workWait = 0;
                if (mActivity.mUserId != null && !mActivity.mUserId.isEmpty()) {
                    startActivity(new Intent(mActivity, CouponActivity.class));
                }
                break;
            case TAG_WORK_WAIT_MYMONEY:
                workWait = 0;
                if (mActivity.mUserId != null && !mActivity.mUserId.isEmpty()) {
                    // balance may still be null here, because the centerInfo request for this
                    // resume is sent after disposeWorkWait returns.
                    startActivity(new Intent(mActivity, UserAccountActivity.class).putExtra("balance", balance));
                }
                break;
            case TAG_WORK_WAIT_CODETWO: // 二维码
                workWait = 0;
                if (mActivity.mUserId != null && !mActivity.mUserId.isEmpty()) {
                    startActivity(new Intent(mActivity, UserBarcodeActivity.class));
                }
                break;
        }
    }

}
