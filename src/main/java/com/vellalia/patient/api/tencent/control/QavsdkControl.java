/*
 * Drives a Tencent audio and video session: IM login and then start of the AV context, room entry
 * and exit, member tracking, turning the camera on or off, switching between front and back
 * cameras, and video-state bookkeeping for a quality summary. Every asynchronous outcome is
 * reported by a broadcast intent whose action names the step, with the SDK result code under
 * av_error_result, so listeners register for broadcasts instead of passing callbacks. The expected
 * order is startContext, enterRoom, exitRoom, stopContext; room and camera calls fail at once with
 * AV_ERR_CONTEXT_NOT_STARTED while no context exists. Camera flags block overlapping requests and
 * are reset whenever the context or the room goes away.
 */
package com.vellalia.patient.api.tencent.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVError;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.vellalia.patient.api.tencent.util.MemberInfo;
import com.vellalia.patient.api.tencent.util.TencentUtil;

import java.util.ArrayList;

/**
 * 腾讯音视频控制：IM 登录与音视频上下文、房间、成员、摄像头和画面。
 * 每一步异步结果都以 com.tencent.avsdk.ACTION_* 广播报告，错误码放在 "av_error_result"。
 */
public class QavsdkControl {

    private static final String TAG = "QavsdkControl";

    /**
     * Each constant is one broadcast action; receivers must register for exactly these strings.
     */
    private static final String ACTION_START_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE";
    private static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE";
    private static final String ACTION_ROOM_CREATE_COMPLETE = "com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE";
    private static final String ACTION_CLOSE_ROOM_COMPLETE = "com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE";
    private static final String ACTION_MEMBER_CHANGE = "com.tencent.avsdk.ACTION_MEMBER_CHANGE";
    private static final String ACTION_SURFACE_CREATED = "com.tencent.avsdk.ACTION_SURFACE_CREATED";
    private static final String ACTION_ENABLE_CAMERA_COMPLETE = "com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE";
    private static final String ACTION_SWITCH_CAMERA_COMPLETE = "com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE";
    private static final String ACTION_OUTPUT_MODE_CHANGE = "com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE";
    private static final String ACTION_VIEW_CONTROLLAYER_CHANGE = "com.tencent.avsdk.ACTION_VIEW_CONTROLLAYER_CHANGE";
    private static final String EXTRA_AV_ERROR_RESULT = "av_error_result";

    /**
     * Labels indexed by the TencentUtil NETTYPE_* values 0 to 5.
     */
    private static final String[] NET_TYPE_NAMES = {"无网络", "WIFI", "2G", "3G", "4G", "其他"};

    private final Context mContext;
    /**
     * Handles remote member video: exitRoom closes remote video through it, and onMemberChange
     * asks it to request member video views.
     */
    private final AVEndpointControl mAVEndpointControl;

    /**
     * Set only after the SDK reports a successful start, so a non-null value means a started
     * context.
     */
    private AVContext mAVContext;
    private String mSelfIdentifier;
    /**
     * Rebuilt from the room's endpoint list on entry and on each endpoint update; onCreate takes
     * more than one entry to mean that other members are present.
     */
    private final ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
    private int mNetType = TencentUtil.NETTYPE_NONE;

    private boolean mIsEnableCamera = false;
    private boolean mIsFrontCamera = true;
    /**
     * True while an on or off request is pending; toggleEnableCamera refuses new requests until
     * the callback clears it.
     */
    private boolean mIsInOnOffCamera = false;
    /**
     * True from a switch request until its callback runs, or until the caller clears it after a
     * failed start.
     */
    private boolean mIsInSwitchCamera = false;
    /** 切到后台时关闭的摄像头，回到前台时重新打开 */
    private boolean mReopenCamera = false;

    // 画面状态
    private View mContentView;
    /**
     * Identifier matched in setLocalHasVideo, so only the local user's video state changes
     * mLocalHasVideo.
     */
    private String mSelfId;
    private boolean mLocalHasVideo = false;
    /**
     * Identifiers of remote members currently showing video, each listed at most once, shown in
     * the quality summary.
     */
    private final ArrayList<String> mRemoteVideoIds = new ArrayList<String>();

    /**
     * @param context 应用（AVEndpointControl 把它当作 BaseApplication 使用）
     */
    public QavsdkControl(Context context) {
        mContext = context;
        mAVEndpointControl = new AVEndpointControl(context);
    }

    /**
     * 登录 IM 并启动音视频上下文，结果以 ACTION_START_CONTEXT_COMPLETE 报告。
     * 已有的上下文先被释放。
     */
    public void startContext(final String identifier, final String userSig) {
        // Any earlier context is stopped silently first, so two contexts never coexist and old
        // member and camera state is cleared.
        releaseContext();
        mSelfIdentifier = identifier;
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "IM login error:" + code + ":" + desc);
                // A failed login is reported under the same start action, carrying the IM error
                // code instead of an AV code.
                sendResult(ACTION_START_CONTEXT_COMPLETE, code);
            }

            @Override
            public void onSuccess() {
                // The AV context is created only after IM login succeeds, and it starts with the
                // same identifier and signature.
                final AVContext avContext = AVContext.createContext();
                int ret = avContext.startContext(identifier, userSig, new AVContext.StartContextCompleteCallback() {
                    @Override
                    protected void OnComplete(int result) {
                        // The context is stored only on success, so after a failure mAVContext
                        // stays null and later calls report not-started.
                        if (result == AVError.AV_OK) {
                            mAVContext = avContext;
                            mAVContext.getAudioCtrl().setDelegate(mAudioDelegate);
                        }
                        sendResult(ACTION_START_CONTEXT_COMPLETE, result);
                    }
                });
                // A non-OK value returned by the call itself is reported directly under the same
                // start action.
                if (ret != AVError.AV_OK) {
                    sendResult(ACTION_START_CONTEXT_COMPLETE, ret);
                }
            }
        });
    }

    /**
     * 停止音视频上下文并退出 IM，结果以 ACTION_CLOSE_CONTEXT_COMPLETE 报告。
     */
    public void stopContext() {
        // With no context there is nothing to stop, so success is reported at once and no IM
        // logout is attempted.
        if (mAVContext == null) {
            sendResult(ACTION_CLOSE_CONTEXT_COMPLETE, AVError.AV_OK);
            return;
        }
        // The field is cleared before the asynchronous stop, so no other call can use a context
        // that is shutting down; members and camera flags are reset at the same moment.
        AVContext avContext = mAVContext;
        mAVContext = null;
        mMemberList.clear();
        resetCamera();
        int ret = avContext.stopContext(new AVContext.StopContextCompleteCallback() {
            @Override
            protected void OnComplete() {
                // IM logout runs only after the AV context has stopped, and its outcome becomes
                // the close result.
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        sendResult(ACTION_CLOSE_CONTEXT_COMPLETE, code);
                    }

                    @Override
                    public void onSuccess() {
                        sendResult(ACTION_CLOSE_CONTEXT_COMPLETE, AVError.AV_OK);
                    }
                });
            }
        });
        if (ret != AVError.AV_OK) {
            sendResult(ACTION_CLOSE_CONTEXT_COMPLETE, ret);
        }
    }

    /**
     * 进入房间，结果以 ACTION_ROOM_CREATE_COMPLETE 报告。
     */
    public void enterRoom(int relationId) {
        if (mAVContext == null) {
            sendResult(ACTION_ROOM_CREATE_COMPLETE, AVError.AV_ERR_CONTEXT_NOT_STARTED);
            return;
        }
        // The entry result arrives through mRoomDelegate.OnEnterRoomComplete, which rebuilds the
        // member list before broadcasting.
        int ret = mAVContext.enterRoom(relationId, mRoomDelegate);
        if (ret != AVError.AV_OK) {
            sendResult(ACTION_ROOM_CREATE_COMPLETE, ret);
        }
    }

    /**
     * 关闭远端画面并退出房间，结果以 ACTION_CLOSE_ROOM_COMPLETE 报告。
     */
    public void exitRoom() {
        // With no room there is nothing to leave, and no broadcast is sent.
        if (getRoom() == null) {
            return;
        }
        // Remote video is closed and camera flags are reset before leaving; completion arrives
        // through OnExitRoomComplete.
        mAVEndpointControl.closeRemoteVideo();
        resetCamera();
        int ret = mAVContext.exitRoom();
        if (ret != AVError.AV_OK) {
            sendResult(ACTION_CLOSE_ROOM_COMPLETE, ret);
        }
    }

    public AVContext getAVContext() {
        return mAVContext;
    }

    public String getSelfIdentifier() {
        return mSelfIdentifier;
    }

    /**
     * Returns the live list, which room events clear and refill in place.
     */
    public ArrayList<MemberInfo> getMemberList() {
        return mMemberList;
    }

    public AVRoomMulti getRoom() {
        return mAVContext == null ? null : mAVContext.getRoom();
    }

    /**
     * 视频界面创建：点击画面切换控制栏，画面就绪后报告 ACTION_SURFACE_CREATED；
     * 房间里已有其他成员时再报告 ACTION_MEMBER_CHANGE，让界面请求他们的画面。
     */
    public void onCreate(Context context, View contentView) {
        mContentView = contentView;
        // A tap on the video view only broadcasts a control-layer toggle; receivers decide what to
        // show.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.sendBroadcast(new Intent(ACTION_VIEW_CONTROLLAYER_CHANGE));
            }
        });
        mContext.sendBroadcast(new Intent(ACTION_SURFACE_CREATED));
        if (mMemberList.size() > 1) {
            mContext.sendBroadcast(new Intent(ACTION_MEMBER_CHANGE));
        }
    }

    /** 回到前台时重新打开切后台时关闭的摄像头 */
    public void onResume() {
        // The flag is cleared before toggling, so a toggle that fails is not retried on every
        // resume.
        if (mReopenCamera) {
            mReopenCamera = false;
            toggleEnableCamera();
        }
    }

    /** 切到后台时关闭摄像头 */
    public void onPause() {
        // Only an open camera with no pending toggle is turned off; mReopenCamera becomes true
        // only when the off request was accepted, so onResume reopens only a camera that onPause
        // closed.
        if (mIsEnableCamera && !mIsInOnOffCamera) {
            mReopenCamera = toggleEnableCamera() == AVError.AV_OK;
        }
    }

    /**
     * Drops the view's click listener and reference and clears the video bookkeeping; context,
     * room and camera state stay as they are.
     */
    public void onDestroy() {
        if (mContentView != null) {
            mContentView.setOnClickListener(null);
            mContentView = null;
        }
        mSelfId = null;
        mLocalHasVideo = false;
        mRemoteVideoIds.clear();
    }

    public void onMemberChange() {
        mAVEndpointControl.reqMembersVideoUI();
    }

    /**
     * 当前通话状态说明
     */
    public String getQualityTips() {
        // Builds a summary over several lines with room id, member count, network, camera side and
        // state, microphone, audio route, and local and remote video; with no room it returns
        // empty text.
        AVRoomMulti room = getRoom();
        if (room == null) {
            return "";
        }
        AVAudioCtrl audioCtrl = mAVContext.getAudioCtrl();
        StringBuilder tips = new StringBuilder();
        tips.append("房间: ").append(room.getRoomId()).append("  成员: ").append(mMemberList.size());
        // mNetType must be 0 to 5 here, or the array lookup goes out of range.
        tips.append("\n网络: ").append(NET_TYPE_NAMES[mNetType]);
        tips.append("\n摄像头: ").append(mIsFrontCamera ? "前置" : "后置").append(mIsEnableCamera ? " 已打开" : " 已关闭");
        tips.append("\n麦克风: ").append(audioCtrl.isMicEnabled() ? "已打开" : "已关闭");
        tips.append("  声音: ").append(audioCtrl.getAudioOutputMode() == AVAudioCtrl.OUTPUT_MODE_SPEAKER ? "扬声器" : "听筒");
        tips.append("\n本地画面: ").append(mLocalHasVideo ? "显示" : "无");
        tips.append("\n远端画面: ").append(mRemoteVideoIds.isEmpty() ? "无" : mRemoteVideoIds.toString());
        return tips.toString();
    }

    /**
     * Expects a value from TencentUtil.getNetWorkType, since getQualityTips uses it as an index
     * into NET_TYPE_NAMES.
     */
    public void setNetType(int netType) {
        mNetType = netType;
    }

    /**
     * 打开或关闭摄像头，结果以 ACTION_ENABLE_CAMERA_COMPLETE（isEnable）报告
     */
    public int toggleEnableCamera() {
        if (mAVContext == null) {
            return AVError.AV_ERR_CONTEXT_NOT_STARTED;
        }
        if (mIsInOnOffCamera) {
            return AVError.AV_ERR_HAS_IN_THE_STATE;
        }
        // Requests the opposite of the current state; mIsEnableCamera changes only when the
        // callback reports success, and the broadcast carries the callback's bEnable and result
        // either way.
        int ret = mAVContext.getVideoCtrl().enableCamera(!mIsEnableCamera, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void OnComplete(boolean bEnable, int result) {
                mIsInOnOffCamera = false;
                if (result == AVError.AV_OK) {
                    mIsEnableCamera = bEnable;
                }
                mContext.sendBroadcast(new Intent(ACTION_ENABLE_CAMERA_COMPLETE)
                        .putExtra(EXTRA_AV_ERROR_RESULT, result)
                        .putExtra("isEnable", bEnable));
            }
        });
        // A request is marked pending only when the SDK accepted it, so a rejected request does
        // not block later toggles.
        mIsInOnOffCamera = ret == AVError.AV_OK;
        return ret;
    }

    /**
     * 切换前后摄像头，结果以 ACTION_SWITCH_CAMERA_COMPLETE（isFront）报告。
     * 失败时由调用者用 setIsInSwitchCamera(false) 结束切换状态。
     */
    public int toggleSwitchCamera() {
        if (mAVContext == null) {
            return AVError.AV_ERR_CONTEXT_NOT_STARTED;
        }
        if (mIsInSwitchCamera) {
            return AVError.AV_ERR_HAS_IN_THE_STATE;
        }
        mIsInSwitchCamera = true;
        // The target is always the other camera: front in use requests BACK_CAMERA, back in use
        // requests FRONT_CAMERA.
        int cameraId = mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        return mAVContext.getVideoCtrl().switchCamera(cameraId, new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override
            protected void OnComplete(int cameraId, int result) {
                mIsInSwitchCamera = false;
                if (result == AVError.AV_OK) {
                    // The side follows the camera id the callback reports, and only on success;
                    // the broadcast sends the resulting side even when the switch failed.
                    mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
                }
                mContext.sendBroadcast(new Intent(ACTION_SWITCH_CAMERA_COMPLETE)
                        .putExtra(EXTRA_AV_ERROR_RESULT, result)
                        .putExtra("isFront", mIsFrontCamera));
            }
        });
    }

    public boolean getIsFrontCamera() {
        return mIsFrontCamera;
    }

    public boolean getIsEnableCamera() {
        return mIsEnableCamera;
    }

    public void setIsInSwitchCamera(boolean isInSwitchCamera) {
        mIsInSwitchCamera = isInSwitchCamera;
    }

    public void setRemoteHasVideo(boolean hasVideo, String identifier) {
        // Removing first keeps each identifier at most once: true adds it back at the end, false
        // just drops it.
        mRemoteVideoIds.remove(identifier);
        if (hasVideo) {
            mRemoteVideoIds.add(identifier);
        }
    }

    public void setSelfId(String selfId) {
        mSelfId = selfId;
    }

    public void setLocalHasVideo(boolean hasVideo, String identifier) {
        // Calls for any other identifier, or made before setSelfId, are ignored.
        if (identifier != null && identifier.equals(mSelfId)) {
            mLocalHasVideo = hasVideo;
        }
    }

    /** 静默释放仍在运行的上下文（不发广播） */
    private void releaseContext() {
        // Stops with a null callback, so no close broadcast is sent; startContext is its only
        // caller.
        if (mAVContext != null) {
            mAVContext.stopContext(null);
            mAVContext = null;
        }
        mMemberList.clear();
        resetCamera();
    }

    /**
     * Clears every camera flag except mIsFrontCamera, so the last chosen side carries over to the
     * next context or room.
     */
    private void resetCamera() {
        mIsEnableCamera = false;
        mIsInOnOffCamera = false;
        mIsInSwitchCamera = false;
        mReopenCamera = false;
    }

    /**
     * Replaces the list with one MemberInfo per endpoint identifier of the room; with no room the
     * list stays empty.
     */
    private void updateMemberList() {
        mMemberList.clear();
        AVRoomMulti room = getRoom();
        if (room == null) {
            return;
        }
        for (String id : room.getEndpointList()) {
            MemberInfo info = new MemberInfo();
            info.identifier = id;
            mMemberList.add(info);
        }
    }

    /**
     * Broadcasts only the result code; camera results carry extra fields and build their intents
     * directly.
     */
    private void sendResult(String action, int result) {
        Log.d(TAG, action + " av_error_result=" + result);
        mContext.sendBroadcast(new Intent(action).putExtra(EXTRA_AV_ERROR_RESULT, result));
    }

    /**
     * Entry and endpoint updates rebuild the member list before broadcasting, and exit clears it
     * first, so receivers always read a current list.
     */
    private final AVRoomMulti.Delegate mRoomDelegate = new AVRoomMulti.Delegate() {
        @Override
        protected void OnEnterRoomComplete(int result) {
            updateMemberList();
            sendResult(ACTION_ROOM_CREATE_COMPLETE, result);
        }

        @Override
        protected void OnExitRoomComplete(int result) {
            mMemberList.clear();
            sendResult(ACTION_CLOSE_ROOM_COMPLETE, result);
        }

        @Override
        protected void OnEndpointsUpdateInfo(int eventid, String[] updateList) {
            updateMemberList();
            mContext.sendBroadcast(new Intent(ACTION_MEMBER_CHANGE));
        }
    };

    /**
     * A change of output mode is only announced; receivers read the new mode from the audio
     * controller, as getQualityTips does.
     */
    private final AVAudioCtrl.Delegate mAudioDelegate = new AVAudioCtrl.Delegate() {
        @Override
        protected void onOutputModeChange(int outputMode) {
            mContext.sendBroadcast(new Intent(ACTION_OUTPUT_MODE_CHANGE));
        }
    };
}
