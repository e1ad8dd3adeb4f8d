/*
 * Keeps the set of remote members whose video is shown in step with the room's member list, which
 * it reads from the application's QavsdkControl, so the context given to the constructor must be
 * the BaseApplication. reqMembersVideoUI adds members who have joined to mHasIdentifiers,
 * broadcasts a show intent, plays a tone and re-requests views for every tracked member; when no
 * one has joined, it removes members who have left and broadcasts a close intent for each.
 * closeRemoteVideo cancels all views and clears the tracked list.
 */
package com.vellalia.patient.api.tencent.control;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;
import com.vellalia.patient.R;
import com.vellalia.patient.api.tencent.util.MemberInfo;
import com.vellalia.patient.root.BaseApplication;

import java.util.ArrayList;

class AVEndpointControl {

    private static final int MAX_REQUEST_VIEW_COUNT = 4;

    private final static String TAG = "AVEndpointControl";
    private Context mContext = null;


    /**
     * Identifiers of remote members that have already been sent a show broadcast; the contains
     * check before each add keeps duplicates out.
     */
    private ArrayList<String> mHasIdentifiers;

    private SoundPool soundPool;//声明一个SoundPool
    private int soundId;//存放资源管理成功资源id

    AVEndpointControl(Context context) {

        this.mContext = context;

        mHasIdentifiers = new ArrayList<String>();
        // Up to 10 streams on the system stream; the tone is loaded once here and then reused for
        // each new member.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
        soundId = soundPool.load(context, R.raw.sound, 0);
    }

    public void reqMembersVideoUI() {
        /*跟新界面*/
        QavsdkControl qavsdkControl = ((BaseApplication) mContext).getQavsdkControl();
         /*获取自己的identifier*/
        String selfIdentifier = qavsdkControl.getSelfIdentifier();
        /*获取房间成员*/
        ArrayList<MemberInfo> memberList = qavsdkControl.getMemberList();
        /*判断是否对方进入房间*/
        if (memberList.size() > mHasIdentifiers.size()) {

            for (int i = 0; i < memberList.size(); i++) {
                MemberInfo info = memberList.get(i);
                // The local user is never tracked, so no view is requested for our own video.
                if (mHasIdentifiers.contains(info.identifier) || selfIdentifier.equals(info.identifier)) {
                    continue;
                }
                mHasIdentifiers.add(info.identifier);
                mContext.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_VIDEO_SHOW")
                        .putExtra("identifier", info.identifier)
                        .putExtra("videoSrcType", 1)
                );
                //提示音
                setVolume();
                // Full volume on both channels, priority 1, no loop (0) and normal rate (1).
                soundPool.play(soundId, 1, 1, 1, 0, 1);
            }

            // The request is rebuilt from every tracked member, not just the new ones, each with
            // videoSrcType 1 and viewSizeType 0.
            AVView[] arrayViews = new AVView[mHasIdentifiers.size()];
            String[] identifierList = new String[mHasIdentifiers.size()];

            for (int i = 0; i < mHasIdentifiers.size(); i++) {
                AVView avView = new AVView();
                avView.videoSrcType = 1;
                avView.viewSizeType = 0;
                arrayViews[i] = avView;
                identifierList[i] = mHasIdentifiers.get(i);
            }
            AVEndpoint.requestViewList(identifierList, arrayViews, arrayViews.length, mRequestViewListCompleteCallback);
        } else {
            ArrayList<String> memberIdentifiers = new ArrayList<String>();
            for (int i = 0; i < memberList.size(); i++) {
                memberIdentifiers.add(memberList.get(i).identifier);
            }
            for (int i = 0; i < mHasIdentifiers.size(); i++) {
                String identOld = mHasIdentifiers.get(i);
                if (memberIdentifiers.contains(identOld)) {
                    continue;
                }
                mHasIdentifiers.remove(identOld);
                // Removing shifts later items left, so the index steps back; with [a,b,c] and b
                // gone, c moves to index 1 and is still checked.
                i--;
                mContext.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_VIDEO_CLOSE")
                        .putExtra("identifier", identOld)
                        .putExtra("videoSrcType", 1)
                );
            }
        }
    }

    private void setVolume() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Forces the ringer to normal mode before each tone so the tone is not silenced by silent
        // or vibrate mode.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    void closeRemoteVideo() {
        QavsdkControl qavsdkControl = ((BaseApplication) mContext).getQavsdkControl();
        AVRoomMulti iRoom = qavsdkControl.getRoom();
        if (iRoom != null) {
            AVEndpoint.cancelAllView(mCancelAllViewCompleteCallback);
        }
        mHasIdentifiers.clear();
        // This close intent carries no identifier or source type extras.
        mContext.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_VIDEO_CLOSE"));
    }

    private AVEndpoint.CancelAllViewCompleteCallback mCancelAllViewCompleteCallback = new AVEndpoint.CancelAllViewCompleteCallback() {
        @Override
        protected void OnComplete(int result) {
            Log.d(TAG, "CancelAllViewCompleteCallback.OnComplete");
        }
    };
    //发起请求多路视频画面流程中的回调处理
    private AVEndpoint.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVEndpoint.RequestViewListCompleteCallback() {
        protected void OnComplete(String[] identifierList, int count, int result) {
            Log.d(TAG, "RequestViewListCompleteCallback.OnComplete");
        }
    };

}
