/*
 * Runs one video consultation screen on the Tencent AV SDK. It opens the room view through the
 * shared QavsdkControl, turns on the camera and mic once the SDK reports its surface, and reacts
 * to SDK and connectivity broadcasts through mVideoReceiver. Two timers drive the screen. One
 * refreshes quality tips every two seconds. The other counts call time each second, posts a
 * heartbeat with the mic and camera flags every thirty seconds, and shows time-left warnings. The
 * heartbeat reply sets videoState and can reset the counter, and the message button joins or opens
 * the chat group, which is quit again on destroy.
 */
package com.vellalia.patient.activity.qav;

import com.vellalia.patient.util.ApiUrl;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVAudioCtrl;
import com.vellalia.patient.R;
import com.vellalia.patient.api.tencent.control.QavsdkControl;
import com.vellalia.patient.api.tencent.util.TencentConfig;
import com.vellalia.patient.api.tencent.util.TencentUtil;
import com.vellalia.patient.entity.VideoState;
import com.vellalia.patient.enums.CommonEnum;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.root.ReqListener;
import com.vellalia.patient.util.DateUtil;
import com.vellalia.patient.util.ToastUtil;
import com.vellalia.patient.vo.AbstractMessage;
import com.vellalia.patient.vo.VideoStateVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Base2Activity {
	
	private static final String TAG = "VideoActivity";
	
	/**
	 * The only message the handler receives; any message it gets toggles the control bars.
	 */
	private static final int MSG_TOGGLE_CONTROL = 1;
	/**
	 * Delay before visible bars hide themselves, queued in onCreate and after each show.
	 */
	private static final long MENU_DELAY_MILLIS = 5000;
	/**
	 * Period and first delay, in milliseconds, of the quality-tips timer.
	 */
	private static final int TIMER_INTERVAL = 2000;
	
	//提示窗相关变量
	private static final int DIALOG_INIT = 0;
	/**
	 * Prompt ids chained by one from DIALOG_INIT; getErrorPrompt builds text only for the four
	 * failure ids, and any other id yields an empty string.
	 */
	private static final int DIALOG_AT_ON_CAMERA = DIALOG_INIT + 1;
	private static final int DIALOG_ON_CAMERA_FAILED = DIALOG_AT_ON_CAMERA + 1;
	private static final int DIALOG_AT_OFF_CAMERA = DIALOG_ON_CAMERA_FAILED + 1;
	private static final int DIALOG_OFF_CAMERA_FAILED = DIALOG_AT_OFF_CAMERA + 1;
	private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = DIALOG_OFF_CAMERA_FAILED + 1;
	private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = DIALOG_AT_SWITCH_FRONT_CAMERA + 1;
	private static final int DIALOG_AT_SWITCH_BACK_CAMERA = DIALOG_SWITCH_FRONT_CAMERA_FAILED + 1;
	private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = DIALOG_AT_SWITCH_BACK_CAMERA + 1;
	/**
	 * Last camera on/off result, where zero means success; onResume and onPause show a prompt
	 * while it stays nonzero.
	 */
	private int mOnOffCameraErrorCode = 0;
	/**
	 * Last switch-camera result, written both by the click handler and by the switch-complete
	 * broadcast.
	 */
	private int mSwitchCameraErrorCode = 0;
	
	/**
	 * Action values the heartbeat reply may carry; videoState holds one of them and starts at
	 * stop, so the title keeps "00:00" until a reset arrives.
	 */
	public static final String MESSAGE_STOP = "message_stop_action";
	public static final String MESSAGE_RESET = "messag_reset_action";
	
	private LinearLayout video_linear_control;
	private TextView video_textView_tipsMsg;
	private LinearLayout video_linear_title;
	private TextView video_textView_label;
	private TextView video_textView_title;
	private CheckBox video_checkBox_mike;
	private CheckBox video_checkBox_speaker;
	
	private VideoListener mListener;
	private Context mContext;
	
	// 添加会话用到的参数
	private String mRecvIdentifier = ""; //即接收方uin
	/**
	 * Filled from the launching intent's "selfIdentifier" extra and handed to the control as the
	 * self id once the camera is on.
	 */
	private String mSelfIdentifier = ""; //自己的uin
	private QavsdkControl mQavsdkControl;
	OrientationEventListener mOrientationEventListener = null;
	int mRotationAngle = 0;
	
	private TranslateAnimation mTransBottomShow;
	private TranslateAnimation mTransBottomHide;
	private TranslateAnimation mTransTitleShow;
	private TranslateAnimation mTransTitleHide;
	
	private Timer timerTips;
	private Timer videoStateTimer;
	/**
	 * Toggled by tapping the title; while true the tips timer shows quality tips, while false it
	 * clears them.
	 */
	private boolean showTips = false;
	/**
	 * Tracks whether the bars are visible; showOrHideControl flips it on every call.
	 */
	private boolean controlIsShow = true;
	/**
	 * Elapsed call time in milliseconds, always a whole number of seconds, since it starts at
	 * zero, grows by 1000 per tick and is reset to server seconds times 1000.
	 */
	private long videoTimer;
	private String videoState = MESSAGE_STOP;
	/**
	 * Heartbeat flags sent as "0" or "1"; micState follows the mic checkbox and
	 * locateCameraPreview, cameraState becomes 1 only after a successful camera enable, and both
	 * are zeroed on destroy.
	 */
	private int micState;
	private int cameraState;
	/**
	 * Each warning toast appears at most once per activity; these flags record which ones have
	 * been shown.
	 */
	private boolean isShowTimePro5, isShowTimePro3, isShowTimePro0;

	private PowerManager powerManager = null;
	/**
	 * Full wake lock acquired in onResume and released in onPause, so the two calls must stay
	 * paired.
	 */
	private PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_video);
		// 实例化程序锁
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");

		// Must run before initView, because it creates mListener, which initView attaches to every
		// button.
		initUtilAndControl();
		initView();
		// Queues the first auto-hide of the control bars, five seconds after start.
		mHandler.sendEmptyMessageDelayed(MSG_TOGGLE_CONTROL, MENU_DELAY_MILLIS);
	}
    /**
     * Set while paused, so a late camera-enable broadcast neither turns on local video nor marks
     * the camera as on.
     */
    private boolean mIsPaused = false;
    @Override
    public void onResume() {
    	super.onResume();
		this.wakeLock.acquire();
    	
        mIsPaused = false;
        mQavsdkControl.onResume();
        // Re-shows the camera error if the last on/off attempt failed; onPause does the same with
        // the off-camera wording.
        if (mOnOffCameraErrorCode != 0) {
            showPrompt(getErrorPrompt(DIALOG_ON_CAMERA_FAILED));
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		this.wakeLock.release();
    	
        mIsPaused = true;
        mQavsdkControl.onPause();
        if (mOnOffCameraErrorCode != 0) {
            showPrompt(getErrorPrompt(DIALOG_OFF_CAMERA_FAILED));
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops a pending auto-hide so the handler does not animate views after the activity is
        // gone.
        mHandler.removeMessages(MSG_TOGGLE_CONTROL);
        mQavsdkControl.exitRoom();
    	mQavsdkControl.onDestroy();
    	
    	// A throwaway View stands in for the button that updateGroupChat disables and re-enables;
    	// in quit mode it leaves the group if this user is a member.
    	updateGroupChat(new View(mContext), TencentConfig.EXTRA_CHAT_GROUP_ID, STATE_GROUP_QUITGROUP);
		micState = 0;
		cameraState = 0;
		// Sends a last heartbeat with both flags zero, reporting mic and camera as off.
		updateVideoState();
		
    	if(mVideoReceiver != null){
    		unregisterReceiver(mVideoReceiver);
    	}
        // Timers are cancelled so no more ticks post UI work or heartbeats after destroy.
        if(timerTips != null){
        	timerTips.cancel();
        	timerTips = null;
        }
        if(videoStateTimer != null){
        	videoStateTimer.cancel();
        	videoStateTimer = null;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stream_set, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Runs on the main thread, so the bar toggle it triggers may touch views directly.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			showOrHideControl();
		}
	};
	
    private void initUtilAndControl() {
    	
    	//保持屏幕常亮
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mListener = new VideoListener();
		
		timerTips = new Timer();
		// The task runs on a timer thread and hands its work to the UI thread, so views are only
		// touched there; the first run comes two seconds in, after onCreate has assigned
		// mQavsdkControl and the views.
		timerTips.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(showTips){
							if((video_textView_tipsMsg != null)){
								String strTips = mQavsdkControl.getQualityTips();
								// An empty tip leaves the previous text in place.
								if(!TextUtils.isEmpty(strTips)){
									video_textView_tipsMsg.setText(strTips);
								}
							}
						}else{
							video_textView_tipsMsg.setText("");
						}
					}
				});
			}
		}, TIMER_INTERVAL, TIMER_INTERVAL);
		
		// First heartbeat goes out at once, with both flags still zero.
		updateVideoState();
		
		videoStateTimer = new Timer();
		videoStateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each tick adds 1000 ms, so the count follows timer ticks rather than a
						// clock.
						videoTimer += 1000;
						String time = DateUtil.getStrDate(videoTimer, "mm:ss");
						//在第一次进入和30秒向服务器请求一次数据之间每秒加1
						if(MESSAGE_RESET.equals(videoState)){
							video_textView_title.setText(time);
						}
						//每三十秒访问一次服务器
						if(videoTimer % 30000 == 0){
							updateVideoState();
							
							// Window is 900000 to 960000 ms, both exclusive, so counting from zero
							// this toast comes at 930000 ms, shown as 15:30.
							if((videoTimer > (20 - 5) * 60 * 1000) && videoTimer < (20 - 4) * 60 * 1000 && !isShowTimePro5){
								showLongToastPro(mContext, "您的视频时间剩余 5 分钟");
								isShowTimePro5 = true;
							}
							// Window 1020000 to 1080000 ms exclusive; the first matching tick is
							// 1050000 ms, or 17:30.
							if((videoTimer > (20 - 3) * 60 * 1000) && videoTimer < (20 - 2) * 60 * 1000 && !isShowTimePro3){
								showLongToastPro(mContext, "您的视频时间剩余 3 分钟");
								isShowTimePro3 = true;
							}
							// Window 1200000 to 1260000 ms exclusive; the first matching tick is
							// 1230000 ms, or 20:30. If a reset jumps the counter past a window,
							// that warning is never shown.
							if((videoTimer > (20 - 0) * 60 * 1000) && videoTimer < (20 + 1) * 60 * 1000 && !isShowTimePro0){
								showLongToastPro(mContext, "您的视频时间已满20分钟");
								isShowTimePro0 = true;
							}
						}
					}
				});
			}
		}, 1000, 1000);
		
		// 注册需要的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.avsdk.ACTION_SURFACE_CREATED");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_SHOW");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_CLOSE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIEW_CONTROLLAYER_CHANGE");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mVideoReceiver, intentFilter);

		// The control comes from the application object, so its state outlives this activity.
		mQavsdkControl = mApplication.getQavsdkControl();
    	
    	//初始化qavsdk参数
		int netType = TencentUtil.getNetWorkType(mContext);
		// The network type is passed only when a network exists; otherwise the control keeps its
		// earlier setting.
		if (netType != TencentUtil.NETTYPE_NONE) {
            mQavsdkControl.setNetType(TencentUtil.getNetWorkType(mContext));
		}

		// The launching intent must carry extras holding "identifier" and "selfIdentifier".
		mRecvIdentifier = getIntent().getExtras().getString("identifier");
		mSelfIdentifier = getIntent().getExtras().getString("selfIdentifier");

		// Without an AV context the activity finishes, but the rest of setup still runs before it
		// closes.
		if (mQavsdkControl.getAVContext() != null) {
			mQavsdkControl.onCreate(mApplication, findViewById(android.R.id.content));
		} else {
			finish();
		}
		
		//底部动画
		mTransBottomShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_SELF, 0.0f);
		mTransBottomShow.setDuration(300);
		mTransBottomHide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f);
		mTransBottomHide.setDuration(300);
		//顶部动画
		mTransTitleShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -0.15f, Animation.RELATIVE_TO_SELF, 0.0f);
		mTransTitleShow.setDuration(300);
		mTransTitleHide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -0.15f);
		mTransTitleHide.setDuration(300);
    }
    
    private void initView(){
    	
    	video_textView_tipsMsg = (TextView)findViewById(R.id.video_textView_tipsMsg);
		
		video_linear_title = (LinearLayout) findViewById(R.id.video_linear_title);
		RelativeLayout.LayoutParams lp_video_linear_title = (RelativeLayout.LayoutParams) video_linear_title.getLayoutParams();
		lp_video_linear_title.height = sizeToWin(120);
		ImageView video_imageView_quit = (ImageView)findViewById(R.id.video_imageView_quit);
		video_imageView_quit.setPadding(sizeToWin(30), sizeToWin(30), sizeToWin(30), sizeToWin(30));
		video_imageView_quit.setOnClickListener(mListener);
		video_textView_title = (TextView)findViewById(R.id.video_textView_title);
		video_textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(32));
		// The title starts at "00:00" and is only replaced by the counter while videoState is
		// reset.
		video_textView_title.setText("00:00");
		video_textView_title.setOnClickListener(mListener);
		video_textView_label = (TextView)findViewById(R.id.video_textView_label);
		// The label is shown in place of the title bar while the bars are hidden.
		video_textView_label.setText(TencentConfig.EXTRA_VIDEO_TITLE);
		ImageView video_imageView_changeCamera = (ImageView)findViewById(R.id.video_imageView_changeCamera);
		video_imageView_changeCamera.setPadding(sizeToWin(30), sizeToWin(30), sizeToWin(30), sizeToWin(30));
		video_imageView_changeCamera.setOnClickListener(mListener);
		
		video_linear_control = (LinearLayout) findViewById(R.id.video_linear_control);
		video_linear_control.setPadding(0, 0, 0, sizeToWin(60));
		video_checkBox_speaker = (CheckBox)findViewById(R.id.video_checkBox_speaker);
		video_checkBox_speaker.setCompoundDrawablePadding(sizeToWin(20));
		video_checkBox_speaker.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		video_checkBox_speaker.setOnCheckedChangeListener(mListener);
		video_checkBox_mike = (CheckBox)findViewById(R.id.video_checkBox_mike);
		video_checkBox_mike.setCompoundDrawablePadding(sizeToWin(20));
		video_checkBox_mike.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		video_checkBox_mike.setOnCheckedChangeListener(mListener);
		TextView video_textView_msg = (TextView)findViewById(R.id.video_textView_msg);
		video_textView_msg.setCompoundDrawablePadding(sizeToWin(20));
		video_textView_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToWin(30));
		video_textView_msg.setOnClickListener(mListener);
    }
    
	/**
	 * Called when the SDK surface is ready. It toggles the camera and enables the mic at once,
	 * while cameraState waits for the enable-complete broadcast.
	 */
	private void locateCameraPreview() {
		mOnOffCameraErrorCode = mQavsdkControl.toggleEnableCamera();
		if (mOnOffCameraErrorCode != 0) {
			showPrompt(getErrorPrompt(DIALOG_ON_CAMERA_FAILED));
		}
		//打开语音流
		mQavsdkControl.getAVContext().getAudioCtrl().enableMic(true);
		micState = 1;
	}
	
	/**
	 * One listener serves every button and checkbox, dispatching on the view id.
	 */
	class VideoListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
		private int viewId;
		public VideoListener(){}
		public VideoListener(int viewId){
			this.viewId = viewId;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.video_imageView_quit:
					finish();
					break;
				case R.id.video_textView_title:
					// Only flips the flag; the tips timer picks it up on its next two-second run.
					showTips = !showTips;
					break;
				case R.id.video_imageView_changeCamera:
					// Read before toggling, so a failure prompt names the camera that was active
					// at the tap.
					boolean isFront = mQavsdkControl.getIsFrontCamera();
					mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
					refreshCameraUI();
					// A failure returned by the call is reported here; a failure reported later
					// arrives through the switch-complete broadcast instead.
					if (mSwitchCameraErrorCode != 0) {
						showPrompt(getErrorPrompt(isFront ? DIALOG_SWITCH_FRONT_CAMERA_FAILED : DIALOG_SWITCH_BACK_CAMERA_FAILED));
						mQavsdkControl.setIsInSwitchCamera(false);
						refreshCameraUI();
					}
					break;
				case R.id.video_textView_msg:
					// Opens the chat group, joining it first if the user is not yet a member.
					updateGroupChat(v, TencentConfig.EXTRA_CHAT_GROUP_ID, STATE_GROUP_ADDGROUP);
					break;
			}
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
				case R.id.video_checkBox_speaker:
					// Checked routes audio to the headset, unchecked to the speaker.
					if (isChecked) {
						mQavsdkControl.getAVContext().getAudioCtrl().setAudioOutputMode(AVAudioCtrl.OUTPUT_MODE_HEADSET);
					} else {
						mQavsdkControl.getAVContext().getAudioCtrl().setAudioOutputMode(AVAudioCtrl.OUTPUT_MODE_SPEAKER);
					}
					break;
				case R.id.video_checkBox_mike:
					AVAudioCtrl avAudioCtrl = mQavsdkControl.getAVContext().getAudioCtrl();
					// Checked means muted: the mic is disabled and micState goes to 0, then a
					// heartbeat is sent at once so the server sees the change.
					if (isChecked) {
						avAudioCtrl.enableMic(false);
						micState = 0;
					} else {
						avAudioCtrl.enableMic(true);
						micState = 1;
					}
					
					updateVideoState();
					break;
			}
		}
	}
	
	private BroadcastReceiver mVideoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "WL_DEBUG onReceive action = " + action);
			// Surface-ready is the trigger for starting camera and mic and for joining the chat
			// group.
			if (action.equals("com.tencent.avsdk.ACTION_SURFACE_CREATED")) {
				locateCameraPreview();
				joinGroup(TencentConfig.EXTRA_CHAT_GROUP_ID);
			} else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_CLOSE")) {
				// Overwrites mRecvIdentifier with whichever member closed video; an empty
				// identifier is ignored.
				mRecvIdentifier = intent.getStringExtra("identifier");
				if (!TextUtils.isEmpty(mRecvIdentifier)) {
					mQavsdkControl.setRemoteHasVideo(false, mRecvIdentifier);
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_SHOW")) {
				mRecvIdentifier = intent.getStringExtra("identifier");
				mQavsdkControl.setRemoteHasVideo(true, mRecvIdentifier);
			} else if (action
					.equals("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE")) {
				refreshCameraUI();
				// A missing result extra defaults to 0 and counts as success.
				mOnOffCameraErrorCode = intent.getIntExtra(
						"av_error_result", 0);
				boolean isEnable = intent.getBooleanExtra(
						"isEnable", false);
				// Only a success while not paused turns on local video and sets cameraState to 1;
				// both toasts fire together because the mic was enabled in locateCameraPreview.
				if (mOnOffCameraErrorCode == 0) {
					if (!mIsPaused) {
						mQavsdkControl.setSelfId(mSelfIdentifier);
						mQavsdkControl.setLocalHasVideo(isEnable,
								mSelfIdentifier);
						ToastUtil.showShortToast(mContext, "打开摄像头成功");
						ToastUtil.showShortToast(mContext, "打开麦克风成功");
						cameraState = 1;
					}
				} else {
					// The failure prompt picks on or off wording from the isEnable extra.
					showPrompt(getErrorPrompt(isEnable ? DIALOG_ON_CAMERA_FAILED
							: DIALOG_OFF_CAMERA_FAILED));
				}
			} else if (action
					.equals("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE")) {
				refreshCameraUI();
				mSwitchCameraErrorCode = intent.getIntExtra(
						"av_error_result", 0);
				boolean isFront = intent.getBooleanExtra(
						"isFront", false);
				if (mSwitchCameraErrorCode != 0) {
					showPrompt(getErrorPrompt(isFront ? DIALOG_SWITCH_FRONT_CAMERA_FAILED
							: DIALOG_SWITCH_BACK_CAMERA_FAILED));
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_MEMBER_CHANGE")) {
				// Member changes also trigger an immediate heartbeat.
				mQavsdkControl.onMemberChange();
				updateVideoState();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_VIEW_CONTROLLAYER_CHANGE")) {
				// Same toggle as the auto-hide, so this event shows or hides the bars.
				showOrHideControl();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE")) {
				updateHandfreeButton();// 听筒或扬声器切换
			} else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager connectMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
				NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
				NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Both infos null means neither a mobile nor a wifi interface is present.
				if(mobNetInfo == null && wifiNetInfo == null){
					ToastUtil.showShortToast(mContext, "请检查网络连接");
				}else{
					// The net type is updated whenever an interface exists, even if it is not
					// connected.
					int netType = TencentUtil.getNetWorkType(mContext);
					Log.e(TAG, "WL_DEBUG connectionReceiver getNetWorkType = " + netType);
					mQavsdkControl.setNetType(netType);
					// With both interfaces present the prompt shows only when neither is
					// connected; with one present it shows when that one is not connected, and the
					// final branch has wifi present because the two were not both null.
					if(mobNetInfo != null && wifiNetInfo != null){
						if(!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()){
							ToastUtil.showShortToast(mContext, "请检查网络连接");
						}
					}else if(mobNetInfo != null){
						if(!mobNetInfo.isConnected()){
							ToastUtil.showShortToast(mContext, "请检查网络连接");
							Log.e(TAG, "WL_DEBUG connectionReceiver no network = ");
						}
					}else if(!wifiNetInfo.isConnected()){
						Log.e(TAG, "WL_DEBUG connectionReceiver no network = ");
						ToastUtil.showShortToast(mContext, "请检查网络连接");
					}
				}
			}
		}
	};
	
	private void updateHandfreeButton() {
	}
	
	private void refreshCameraUI() {
        boolean enableCamera = mQavsdkControl.getIsEnableCamera();
        boolean enableFrontCamera = mQavsdkControl.getIsFrontCamera();
    }
	
	/**
	 * Shows msg centred in a custom long toast built from layout_toast_videotime.
	 */
	public void showLongToastPro(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_toast_videotime, null);
		TextView toast_textView_text = (TextView)view.findViewById(R.id.toast_textView_text);
		toast_textView_text.setText(msg);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
	
	//更新视频会议状态
	private void updateVideoState(){
		// Heartbeat carrying the user id, the order id and the mic and camera flags; a reply goes
		// to analysisDataToState, and an error is only logged.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", mUserId);
		params.put("orderId", TencentConfig.EXTRA_VIDEO_ORDER_ID);
		params.put("mic", micState + "");
		params.put("camera", cameraState + "");
		appReqToPost(ApiUrl.MAKE_HEARTBEAT, params, new ReqListener() {
			@Override
			protected void resData(int startCode, String res, VolleyError err) {
				Log.i(TAG, "---------video state res: " + res);
				switch (startCode) {
					case REQ_OK:
						analysisDataToState(res);
						break;
					case REQ_ERR:
						Log.i(TAG, "-->" + err.getMessage());
						break;
				}
			}
		});
	}
	
	/**
	 * Parses the reply twice: once as a generic message to read the code and, only on success, as
	 * VideoStateVo for the echo. A stop action freezes the title display. A reset action also sets
	 * the counter from the server's timer in seconds, e.g. 125 becomes 125000 ms, shown as 02:05.
	 * Any other action leaves state alone.
	 */
	private void analysisDataToState(String res) {
		AbstractMessage message = JSONObject.parseObject(res, AbstractMessage.class);
		CommonEnum commonEnum = CommonEnum.getCommonEnum(message.getCode());
		switch (commonEnum) {
			case SUCCESS:
				VideoStateVo stateVo = JSONObject.parseObject(res, VideoStateVo.class);
				VideoState state = stateVo.getEcho();
				String action = state.getAction();
				if(MESSAGE_STOP.equals(action)){
					videoState = MESSAGE_STOP;
				}else if(MESSAGE_RESET.equals(action)){
					videoState = MESSAGE_RESET;
					videoTimer = state.getTimer() * 1000L;
				}
				break;
		}
	}
	
	//申请加入群组
	public void joinGroup(String groupId) {
		// Asks to join the group; the outcome is only logged.
		TIMGroupManager groupManager = TIMGroupManager.getInstance();
		groupManager.applyJoinGroup(groupId, "申请加入群" + groupId, new TIMCallBack() {
					@Override
					public void onError(int errorCode, String errorMessage) {
						Log.e(TAG, "applyJoinGroup error:" + errorCode + ":" + errorMessage);
					}

					@Override
					public void onSuccess() {
						Log.e(TAG, "applyJoinGroup succ");
					}
				});
	}

	/**
	 * Modes for updateGroupChat: open the chat, or quit the group.
	 */
	private static final int STATE_GROUP_ADDGROUP = 102;
	private static final int STATE_GROUP_QUITGROUP = 103;
	private void updateGroupChat(final View v, final String groupId, final int state){
		// Disables v while the async lookup runs, so repeated taps start no second request; every
		// callback path enables it again.
		v.setEnabled(false);
		final TIMGroupManager groupManager = TIMGroupManager.getInstance();
		groupManager.getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
			
			@Override
			public void onSuccess(TIMGroupSelfInfo info) {
				v.setEnabled(true);
				// A successful self-info lookup is taken as membership: add mode opens the chat,
				// and quit mode leaves the group.
				if(state == STATE_GROUP_ADDGROUP){
					startActivity(new Intent(mContext, ChatNewActivity.class).putExtra("groupID", groupId));
				}else{
					groupManager.quitGroup(groupId, null);
				}
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				// In add mode a failed lookup leads to a join request, which opens the chat on
				// success or prompts with the error code and message.
				if(state == STATE_GROUP_ADDGROUP){
					groupManager.applyJoinGroup(groupId, "申请加入群" + groupId,
							new TIMCallBack() {
						@Override
						public void onError(int errorCode, String errorMessage) {
							Log.e(TAG, "applyJoinGroup error:" + errorCode + ":" + errorMessage);
							v.setEnabled(true);
							showPrompt("进入聊天室失败" + "\n" + "失败原因：" + errorCode + ":" + errorMessage);
						}
						@Override
						public void onSuccess() {
							Log.e(TAG, "applyJoinGroup succ");
							v.setEnabled(true);
							startActivity(new Intent(mContext, ChatNewActivity.class).putExtra("groupID", groupId));
						}
					});
				}else{
					v.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * 获取错误提示内容
	 */
	private String getErrorPrompt(int dialogId) {
		// Returns the matching failure text plus a line with the error-code prefix and the stored
		// code, e.g. an on-camera failure with code 1 gives the on_camera_failed string, a
		// newline, the prefix and "1".
		String errorContent = "";
		switch (dialogId) {
		case DIALOG_ON_CAMERA_FAILED:
			errorContent = new StringBuilder(getString(R.string.on_camera_failed)).append("\n")
					.append(getString(R.string.error_code_prefix))
					.append(mOnOffCameraErrorCode).toString();
			break;
		case DIALOG_OFF_CAMERA_FAILED:
			errorContent = new StringBuilder(getString(R.string.off_camera_failed)).append("\n")
					.append(getString(R.string.error_code_prefix))
					.append(mOnOffCameraErrorCode).toString();
			break;
		case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
			errorContent = new StringBuilder(getString(R.string.switch_front_camera_failed)).append("\n")
					.append(getString(R.string.error_code_prefix))
					.append(mSwitchCameraErrorCode).toString();
			break;
		case DIALOG_SWITCH_BACK_CAMERA_FAILED:
			errorContent = new StringBuilder(getString(R.string.switch_back_camera_failed)).append("\n")
					.append(getString(R.string.error_code_prefix))
					.append(mSwitchCameraErrorCode).toString();
			break;
		default:
			break;
		}

		return errorContent;
	}
	
	private void showOrHideControl(){
		// Removing the pending message first keeps at most one auto-hide queued, so a manual
		// toggle is not undone by an older timeout.
		mHandler.removeMessages(MSG_TOGGLE_CONTROL);
		// Hiding swaps the bars for the label and queues nothing, so the bars stay hidden until
		// toggled again.
		if(controlIsShow){
			controlIsShow = false;
			video_linear_title.startAnimation(mTransTitleHide);
			video_linear_title.setVisibility(View.GONE);
			video_linear_control.startAnimation(mTransBottomHide);
			video_linear_control.setVisibility(View.GONE);
			video_textView_label.setVisibility(View.VISIBLE);
			video_textView_label.startAnimation(mTransTitleShow);
		}else{
			// Showing hides the label and queues a new auto-hide five seconds later.
			controlIsShow = true;
			video_textView_label.setVisibility(View.GONE);
			video_linear_title.setVisibility(View.VISIBLE);
			video_linear_title.startAnimation(mTransTitleShow);
			video_linear_control.setVisibility(View.VISIBLE);
			video_linear_control.startAnimation(mTransBottomShow);
			mHandler.sendEmptyMessageDelayed(MSG_TOGGLE_CONTROL, MENU_DELAY_MILLIS);
		}
	}
	
}
