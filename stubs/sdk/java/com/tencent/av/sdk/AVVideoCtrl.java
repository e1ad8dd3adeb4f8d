// Stand-in for the Tencent AV SDK's AVVideoCtrl: turns the camera on or off and switches between
// the front and back camera. The camera is a device that is not rebuilt: it works whenever its
// context is in a room, and each result reaches its callback on the main looper.
package com.tencent.av.sdk;

public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public static abstract class EnableCameraCompleteCallback {
        protected abstract void OnComplete(boolean bEnable, int result);
    }

    public static abstract class SwitchCameraCompleteCallback {
        protected abstract void OnComplete(int cameraId, int result);
    }

    private final AVContext owner;
    private boolean enabled;

    AVVideoCtrl(AVContext owner) {
        this.owner = owner;
    }

    public int enableCamera(final boolean enable, final EnableCameraCompleteCallback cb) {
        if (owner.getRoom() == null) {
            return AVError.AV_ERR_NOT_IN_ROOM;
        }
        enabled = enable;
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(enable, AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }

    /** Only an open camera can be switched. */
    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback cb) {
        if (owner.getRoom() == null) {
            return AVError.AV_ERR_NOT_IN_ROOM;
        }
        if (!enabled) {
            return AVError.AV_ERR_FAILED;
        }
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                cb.OnComplete(cameraId, AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }

    void reset() {
        enabled = false;
    }
}
