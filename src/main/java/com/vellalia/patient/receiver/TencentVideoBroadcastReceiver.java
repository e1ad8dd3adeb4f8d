/*
 * Drives a video session by reacting to a chain of completion broadcasts. When the context start
 * completes, it enters the room whose id is parsed from TencentConfig.EXTRA_VIDEO_ROOM_ID. When
 * room creation reports success, it starts the audio service if one exists and opens VideoActivity
 * for a result from the owning activity. When the room closes, it stops the context. Each handled
 * action returns at once, so one call handles only one action.
 */
package com.vellalia.patient.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vellalia.patient.activity.qav.VideoActivity;
import com.vellalia.patient.api.tencent.control.QavsdkControl;
import com.vellalia.patient.api.tencent.util.TencentConfig;
import com.vellalia.patient.root.BaseApplication;

/**
 * 
 * 类名称：TencentVideoBroadcastReceiver
 * 类描述：腾讯视频广播接收器
 */
public class TencentVideoBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "TencentVideoBroadcastReceiver";
	private Activity mActivity;
	private QavsdkControl mQavsdkControl;
	
	public TencentVideoBroadcastReceiver(Activity context, QavsdkControl qavsdkControl) {
		mActivity = context;
		mQavsdkControl = qavsdkControl;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null control from the constructor is filled in lazily from the application object,
		// which must be a BaseApplication or the cast fails.
		if (mQavsdkControl == null) {
			mQavsdkControl = ((BaseApplication) context.getApplicationContext()).getQavsdkControl();
		}
		String action = intent.getAction();
		Log.d(TAG, "-----WL_DEBUG 腾讯视频  action = " + action);
		if (action.equals("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE")) {//创建上下文完成
			Log.i("tencentAv", "-----创建腾讯视频通讯环境完成");
			// The room id string must parse as an int; otherwise parseInt throws
			// NumberFormatException and no room is entered.
			mQavsdkControl.enterRoom(Integer.parseInt(TencentConfig.EXTRA_VIDEO_ROOM_ID));
			return;
		}
		
		if (action.equals("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE")) { //进入房间完成
			Log.i("tencentAv", "-----创建房间完成");
			// A missing av_error_result extra reads as 0 and counts as success; any nonzero code
			// skips both the audio start and the video screen.
			int errCode = intent.getIntExtra("av_error_result", 0);
			if (errCode == 0) {
				
				// The audio service starts only when the control, its AV context and its audio
				// controller all exist; the video screen opens either way.
				if (mQavsdkControl!=null&&mQavsdkControl.getAVContext()!=null&&mQavsdkControl.getAVContext().getAudioCtrl()!=null) {
					mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
				}
				Intent videoIntent = new Intent(context, VideoActivity.class);
				videoIntent.putExtra("relationId", Integer.parseInt(TencentConfig.EXTRA_VIDEO_ROOM_ID));
				videoIntent.putExtra("selfIdentifier", TencentConfig.IDENTIFIER);
				// Started from mActivity, not the receiving context, so the result for request
				// code 0 returns to that activity.
				mActivity.startActivityForResult(videoIntent, 0);
			}
			return;
		}

		if (action.equals("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE")) { //关闭房间完成
			// Closing the room is followed by stopping the context; the context-destroyed
			// broadcast handled below only logs.
			mQavsdkControl.stopContext();
			Log.i("tencentAv", "-----关闭房间完成");
			return;
		}
		
		if (action.equals("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE")) {//销毁上下文完成
			Log.i("tencentAv", "-----销毁腾讯视频通讯环境完成");
			return;
		}
	
	}



}
