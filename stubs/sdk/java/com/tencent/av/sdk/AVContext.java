// Stand-in for the Tencent AV SDK 1.x context (com.tencent.av.sdk.AVContext). Camera capture,
// media transport and rendering are a device and a service that are not rebuilt: the context,
// its room (AVRoomMulti, shared by every context in this process), camera and audio keep their
// state here, and each asynchronous result is reported on the main looper the way the SDK
// reports it (0 = success, else an AVError code). Any identifier and signature start a context:
// sign-in is not rebuilt.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVContext {

    public static abstract class StartContextCompleteCallback {
        protected abstract void OnComplete(int result);
    }

    public static abstract class StopContextCompleteCallback {
        protected abstract void OnComplete();
    }

    private String identifier;
    private AVRoomMulti room;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl(this);

    private AVContext() {
    }

    public static AVContext createContext() {
        return new AVContext();
    }

    public int startContext(String identifier, String userSig, final StartContextCompleteCallback cb) {
        this.identifier = identifier;
        post(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }

    /** Leaves the room, if any, without reporting it to this context's delegate. cb may be null. */
    public int stopContext(final StopContextCompleteCallback cb) {
        if (room != null) {
            room.exit(false);
            room = null;
        }
        videoCtrl.reset();
        audioCtrl.reset();
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.OnComplete();
                }
            });
        }
        return AVError.AV_OK;
    }

    public int enterRoom(int roomId, AVRoomMulti.Delegate delegate) {
        if (room != null) {
            return AVError.AV_ERR_HAS_IN_THE_STATE;
        }
        room = new AVRoomMulti(roomId, identifier, delegate);
        room.enter();
        return AVError.AV_OK;
    }

    /** The camera and the microphone close with the room. */
    public int exitRoom() {
        videoCtrl.reset();
        audioCtrl.enableMic(false);
        room.exit(true);
        room = null;
        return AVError.AV_OK;
    }

    /** The room entered, or null. */
    public AVRoomMulti getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
