/*
 * Runs the app's main screen: a bottom bar with two tab radio buttons and a centre video button,
 * over a ViewPager holding two fragments that the user cannot swipe between. Pressing the video
 * button posts the user id and ANDROID_ID to the server. The reply is parsed into a list of video
 * parameters, which leads to a prompt, a chooser dialog, or a direct call to startVideo.
 * startVideo copies the session values into static TencentConfig fields and asks QavsdkControl to
 * start its context. AV SDK completion broadcasts go to a receiver registered in onCreate and
 * unregistered in onDestroy.
 */
package com.vellalia.patient.activity.main;

import com.vellalia.patient.util.ApiUrl;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.adapter.FragmentAdapter;
import com.vellalia.patient.adapter.VideoSelectAdapter;
import com.vellalia.patient.api.tencent.control.QavsdkControl;
import com.vellalia.patient.api.tencent.util.TencentConfig;
import com.vellalia.patient.entity.RecordInfo;
import com.vellalia.patient.entity.VideoParam;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.fragment.IndexFragment;
import com.vellalia.patient.fragment.UserPageFragment;
import com.vellalia.patient.helper.other.FixedSpeedScroller;
import com.vellalia.patient.receiver.TencentVideoBroadcastReceiver;
import com.vellalia.patient.root.Base2FragmentActivity;
import com.vellalia.patient.root.BaseFragmentActivity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.PermissionTest;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.view.CustomViewPager;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.VideoParamListVo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * userId and userPhone are public copies of the base class's mUserId and mUserPhone, refreshed on
 * every resume and cleared together by exit().
 */
public class MainActivity extends Base2FragmentActivity {

    private static final String TAG = "MainActivity";
    public String userPhone;
    public String userId;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always show the hint, because the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;
    private MainActivityListener mListener;
    private CustomViewPager main_viewPager_view;
    private RadioGroup main_radioGroup_root;
    /**
     * Stays null until startVideo first needs it and fetches it from mApplication; later calls
     * reuse it.
     */
    private QavsdkControl mQavsdkControl;
    private TencentVideoBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this.getClass().getName());
        setContentView(R.layout.activity_main);
        // initUtil must run before initView, because it creates mListener, which initView attaches
        // to the radio group and the video button; in the other order the views would get a null
        // listener.
        initUtil();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any progress bar left by a pending video request when the screen leaves the
        // foreground.
        dismissProBar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the base-class fields again on each resume, so the public copies follow whatever
        // those fields hold when the screen returns.
        userId = mUserId;
        userPhone = mUserPhone;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call made from initUtil during onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 初始化一些工具
     */
    private void initUtil() {
        // 获取友盟在线更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Runs the update check on any network, since wifi-only was turned off just above.
        UmengUpdateAgent.update(this);
        // The listener's switch has only a default branch, so every update status is ignored here.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    default:
                        break;
                }
            }
        });

        // 获取友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Turns on push delivery for this device through the push agent.
        mPushAgent.enable();

        // 注册腾讯视频广播监听器
        mBroadcastReceiver = new TencentVideoBroadcastReceiver(this, mQavsdkControl);
        // The receiver has to be built before this call, because registerBroadcastReceiver
        // registers the mBroadcastReceiver field.
        registerBroadcastReceiver();

        mListener = new MainActivityListener();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        main_radioGroup_root = (RadioGroup) findViewById(R.id.main_radioGroup_root);
        main_radioGroup_root.setOnCheckedChangeListener(mListener);

        Button main_button_video = (Button) findViewById(R.id.main_button_video);
        // Text sizes are passed as raw pixels (COMPLEX_UNIT_PX), so sizeToWin's return value is
        // used as is.
        main_button_video.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(22));
        main_button_video.setOnClickListener(mListener);

        RadioButton main_radioButton_index = (RadioButton) findViewById(R.id.main_radioButton_index);
        main_radioButton_index.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(22));

        RadioButton main_radioButton_userPage = (RadioButton) findViewById(R.id.main_radioButton_userPage);
        main_radioButton_userPage.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(22));

        // 设置选项卡
        main_viewPager_view = (CustomViewPager) findViewById(R.id.main_viewPager_view);
        // Paging is turned off through setCanScroll(false); pages change only through
        // setCurrentItem calls in onCheckedChanged.
        main_viewPager_view.setCanScroll(false);

        // 设置适应
        RelativeLayout.LayoutParams rl_main_radioGroup_root = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, sizeToWin640(80));
        // Pins the tab bar to the bottom of the parent at full width, with height
        // sizeToWin640(80).
        rl_main_radioGroup_root.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        main_radioGroup_root.setLayoutParams(rl_main_radioGroup_root);

        // Each of the three bar items gets width 0 and weight 1, so they share the bar width
        // equally, a third each.
        LinearLayout.LayoutParams rl_main_radioButton_index = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        findViewById(R.id.main_radioButton_index).setLayoutParams(rl_main_radioButton_index);
        findViewById(R.id.main_radioButton_index).setPadding(0, sizeToWin640(5), 0, sizeToWin640(5));

        LinearLayout.LayoutParams rl_main_button_video = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        main_button_video.setLayoutParams(rl_main_button_video);
        main_button_video.setPadding(0, sizeToWin640(5), 0, sizeToWin640(5));

        LinearLayout.LayoutParams rl_main_radioButton_userPage = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        findViewById(R.id.main_radioButton_userPage).setLayoutParams(rl_main_radioButton_userPage);
        findViewById(R.id.main_radioButton_userPage).setPadding(0, sizeToWin640(5), 0, sizeToWin640(5));

        // 把ViewPager切换时间改成400毫秒
        try {
            // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller set to 400
            // ms, so the animated setCurrentItem(…, true) tab switches take that long. If the
            // field is missing or not accessible, the exception is printed and the default
            // scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");

            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(this, new AccelerateInterpolator());

            mScroller.setmDuration(400);
            mField.set(main_viewPager_view, mScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The order in the list sets the page indexes: IndexFragment is page 0 and
        // UserPageFragment is page 1, matching the indexes used in onCheckedChanged.
        Fragment indexFragment = new IndexFragment();
        Fragment userPageFragment = new UserPageFragment();

        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(indexFragment);
        mFragmentList.add(userPageFragment);

        FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        main_viewPager_view.setAdapter(mAdapter);
    }

    /**
     * Subscribes mBroadcastReceiver to four AV SDK completion actions: context start, context
     * close, room create and room close.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE");
        intentFilter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 获取设备GPS设置<br/>
     * 刷新后返回一个经度和维度的一个数组
     */
    private double[] getGPSLocation() {
        // With the GPS provider enabled, it returns {latitude, longitude} from
        // getLastKnownLocation. Otherwise it opens the location settings with request code 102 and
        // returns new double[2], that is {0.0, 0.0]. onActivityResult calls this method again when
        // that settings screen returns RESULT_OK.
        double result[];
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(MainActivity.this, "GPS模块正常", Toast.LENGTH_SHORT).show();
            result = getLastKnownLocation();
        } else {
            Toast.makeText(MainActivity.this, "请开启GPS！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 102); // 此为设置完成后返回到获取界面
            result = new double[2];
        }
        return result;
    }

    private double[] getLastKnownLocation() {
        // 获得位置服务
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 设定查询条件
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false); // 不要求海拔
        criteria.setBearingRequired(false); // 不要求方位
        criteria.setCostAllowed(false); // 不允许支费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        // 获取最佳服务对象
        String provider = locationManager.getBestProvider(criteria, true);
        // 获取Location对象
        Location location = locationManager.getLastKnownLocation(provider);

        // Results are ordered latitude first, then longitude, taken from the last known fix of the
        // best enabled provider that matches the criteria above.
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        return new double[]{lat, lon};
    }

    /**
     * 获取视频参数
     */
    private void getVideoParam(final View v) {
        // The button stays disabled until a response arrives, so repeated taps cannot send
        // parallel requests; the callback re-enables it on every outcome.
        v.setEnabled(false);

        showProBar();

        // 使用ANDROID_ID作为设备标识
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.i(TAG, "------------getDeviceId():" + deviceId);

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", mUserId);
        // The ANDROID_ID value is sent under the key "imei".
        params.put("imei", deviceId);


        appReqToPost(ApiUrl.MAKE_PEPAREAV, params, new ReqListener() {

            @Override
            protected void resData(int startCode, String res, VolleyError err) {
                // On REQ_OK the progress bar is left showing, and analysisDataToVideo decides when
                // to hide it. On REQ_ERR it is hidden right away.
                v.setEnabled(true);
                switch (startCode) {
                    case REQ_OK:
                        analysisDataToVideo(res);
                        break;

                    case REQ_ERR:
                        dismissProBar();

                        ToastUtil.showShortToast(MainActivity.this, "请稍后重试");

                        Log.i(TAG, "-->" + err.getMessage());
                        break;

                    default:
                        break;
                }

            }
        });
    }

    /**
     * videoParams holds the most recently parsed list; the chooser dialog's item click indexes
     * into it by position.
     */
    private VideoSelectAdapter selectAdapter;
    private List<VideoParam> videoParams;

    /**
     * 解析数据
     */
    private void analysisDataToVideo(String res) {
        // The response is parsed twice: first as AbstractMessage to read the status code that
        // CommonEnum maps, then, on SUCCESS only, as VideoParamListVo to get the list.
        AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);

        CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());

        switch (commonEnum) {
            case SUCCESS:

                VideoParamListVo paramVo = JSONObject.parseObject(res, VideoParamListVo.class);

                if (paramVo == null) {
                    showPrompt("没有可开始的视频");
                    dismissProBar();
                    break;
                }

                videoParams = paramVo.getList();

                if (videoParams == null || videoParams.size() == 0) {
                    showPrompt("您目前还没有预约医生哦");
                    dismissProBar();
                    break;
                }

                // Three entries open the chooser, and one entry starts directly; in both cases the
                // progress bar stays on. In the chooser path it is hidden when the dialog is
                // dismissed; in the direct path startVideo hides it only on its early returns.
                if (videoParams.size() > 1) {
                    selectVideoItem();
                    break;
                }

                if (videoParams.size() == 1) {
                    startVideo(videoParams.get(0));
                    break;
                }

                break;

            case FAILED:
                dismissProBar();
                ToastUtil.showShortToast(MainActivity.this, "请稍后重试");
                break;

            // Handled the same way as FAILED. Any other code takes no action in this method.
            case SRVICEERR:
                dismissProBar();
                ToastUtil.showShortToast(MainActivity.this, "请稍后重试");
                break;

            default:
                break;
        }

    }

    /**
     * 选择视频项
     */
    private void selectVideoItem() {
        // The dialog is shown first and its window content is then replaced with the custom
        // layout, so the sizing below is applied to views that already exist.
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_video_select);
        window.setGravity(Gravity.CENTER);
        // 设置根约束
        LinearLayout prompt_linear_root = (LinearLayout) window.findViewById(R.id.prompt_linear_root);
        LinearLayout.LayoutParams lp_prompt_linear_root = (LinearLayout.LayoutParams) prompt_linear_root.getLayoutParams();
        // The root is sized through sizeToWin(550) by sizeToWin(605), with sizeToWin(50) padding
        // on the left and right.
        lp_prompt_linear_root.width = sizeToWin(550);
        lp_prompt_linear_root.height = sizeToWin(605);
        prompt_linear_root.setPadding(sizeToWin(50), 0, sizeToWin(50), 0);

        // 设置提示
        TextView prompt_textView_title = (TextView) window.findViewById(R.id.prompt_textView_title);
        LinearLayout.LayoutParams lp_prompt_textView_title = (LinearLayout.LayoutParams) prompt_textView_title.getLayoutParams();
        lp_prompt_textView_title.height = sizeToWin(100);
        prompt_textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(36));

        // 内容ListView
        ListView prompt_listView_content = (ListView) window.findViewById(R.id.prompt_listView_content);
        selectAdapter = new VideoSelectAdapter(MainActivity.this, videoParams);
        prompt_listView_content.setAdapter(selectAdapter);

        prompt_listView_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first fires onDismiss, which hides the progress bar, and only then
                // does the chosen entry start.
                dialog.dismiss();
                startVideo(videoParams.get(position));

            }
        });

        // Any dismissal, including back or a touch outside the dialog, hides the progress bar
        // without starting a video.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                dismissProBar();
            }
        });
    }

    /**
     * 开始视频通讯
     */
    private void startVideo(VideoParam param) {

        // 判断是否有权限
        if (!testAccess()) {
            dismissProBar();
            return;
        }

        String identifier = param.getPassport();// 开始视频业务参数
        String userSig = param.getSign();// 开始视频业务参数
        String videoRoomId = param.getAv_room_id();
        String chatRoomId = param.getChat_room_id();
        String recordId = param.getMedical_record_id();
        String orderId = param.getOrder_id();
        RecordInfo recordInfo = param.getAttach();
        // The title is reset on every call so an earlier record's title never carries over. The
        // user name is set only when an attachment exists; otherwise it keeps its previous value.
        TencentConfig.EXTRA_VIDEO_TITLE = "";
        if (recordInfo != null) {
            TencentConfig.EXTRA_VIDEO_USERNAME = "患者";
            TencentConfig.EXTRA_VIDEO_TITLE = recordInfo.getTitle();
        }

        // Only these four values are required. recordId and orderId may be null and are stored as
        // they are.
        if (identifier == null || userSig == null || videoRoomId == null || chatRoomId == null) {
            ToastUtil.showShortToast(MainActivity.this, "请稍后重试");
            dismissProBar();
            return;
        }

        // 设置通讯参数
        TencentConfig.IDENTIFIER = identifier;
        TencentConfig.USER_SIG = userSig;
        TencentConfig.EXTRA_VIDEO_ROOM_ID = videoRoomId;
        TencentConfig.EXTRA_CHAT_GROUP_ID = chatRoomId;
        TencentConfig.EXTRA_VIDEO_RECORD_ID = recordId;
        TencentConfig.EXTRA_VIDEO_ORDER_ID = orderId;

        if (mQavsdkControl == null) {
            mQavsdkControl = mApplication.getQavsdkControl();
        }

        // Starts the AV context with the identifier and signature stored just above; this method
        // does nothing after that call.
        mQavsdkControl.startContext(TencentConfig.IDENTIFIER, TencentConfig.USER_SIG);
    }

    /**
     * 判断是否有权限
     */
    private boolean testAccess() {
        // 录音权限、摄像头权限
        boolean isAgreeVoice = new PermissionTest().isVoicePermission();
        // Each permission is checked on its own new PermissionTest instance, microphone first and
        // then camera.
        boolean isAgreeCamera = new PermissionTest().isCameraPermission();

        if (isAgreeVoice && isAgreeCamera) {
            return true;
        }

        // The both-granted case has already returned, so exactly one branch below always sets the
        // message. For example, camera granted with microphone denied gives the recording-only
        // message.
        String content = "";
        if (!isAgreeVoice && !isAgreeCamera) {
            content = "检测到您未打开访问摄像头和录音权限。";
        } else if (!isAgreeVoice) {
            content = "检测到您未打开录音权限。";
        } else if (!isAgreeCamera) {
            content = "检测到您未打开访问摄像头权限。";
        }

        // "Go to settings" opens the general system settings screen; cancel has no listener. The
        // method returns false at once, without waiting for the user's choice.
        showSelectPrompt("提示", content, "去设置", "取消", new BaseFragmentActivity.OnDialogCertianClickListener() {

            @Override
            public void OnDialogCertianClick(AlertDialog dialog, View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        }, null);

        return false;
    }

    public void exit() {
        // Clears the stored preferences and nulls both copies of the id and phone. Afterwards a
        // tap on the video button leads to the login screen, because mUserId is null.
        mSharePreferenceUtil.clear(null);
        userId = null;
        mUserId = null;
        userPhone = null;
        mUserPhone = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks resultCode first and requestCode second; only RESULT_OK together with request 102
        // runs the GPS lookup again.
        switch (resultCode) {
            case RESULT_OK:// 设置完成
                switch (requestCode) {
                    case 102:
                        getGPSLocation();
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, with exitTime 0, a press at t=10000 shows the hint, sets exitTime to
            // 10000 and consumes the event. A second press at t=11500 is 1500 ms later, not above
            // 2000, so it falls through to finish every activity in the list. A press at t=12500
            // would show the hint again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showShortToast(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return true;
            }

            List<Activity> list = mApplication.getActivities();

            for (Activity activity : list) {
                activity.finish();
            }
        }
        // After the activities are finished, the back event still goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 监听器
     *
     */
    class MainActivityListener implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

        public int viewId;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_button_video:
                    // Without a user id the video request is never sent; the user is sent to the
                    // login selection screen.
                    if (mUserId != null) {
                        getVideoParam(v);
                    } else {
                        startActivity(new Intent(MainActivity.this, LoginSelectActivity.class));
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Logs the analytics event for every tab change, including changes made from code.
            MobclickAgent.onEvent(getApplicationContext(), "apphomepage_clicktab");

            switch (checkedId) {
                case R.id.main_radioButton_index:

                    // Page indexes 0 and 1 match the fragment list order built in initView; the
                    // smooth scroll uses the 400 ms scroller installed there.
                    main_viewPager_view.setCurrentItem(0, true);

                    break;
                case R.id.main_radioButton_userPage:

                    main_viewPager_view.setCurrentItem(1, true);

                    break;

                default:
                    break;
            }

        }
    }
}
