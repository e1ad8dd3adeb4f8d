// Stand-in for the Tencent AV SDK's AVAudioCtrl. The audio engine (TRAE) is a device service that
// is not rebuilt: it keeps the microphone and output-mode state, the microphone and the output
// mode can be set only while the engine runs, and a change of output mode is told to the
// Delegate on the main looper.
package com.tencent.av.sdk;

public class AVAudioCtrl {
    public static final int OUTPUT_MODE_HEADSET = 0;
    public static final int OUTPUT_MODE_SPEAKER = 1;

    public static abstract class Delegate {
        protected abstract void onOutputModeChange(int outputMode);
    }

    private boolean traeStarted;
    private boolean micEnabled;
    private int outputMode = OUTPUT_MODE_SPEAKER;
    private Delegate delegate;

    AVAudioCtrl() {
    }

    public boolean startTRAEService() {
        traeStarted = true;
        return true;
    }

    public boolean enableMic(boolean enable) {
        if (!traeStarted) {
            return false;
        }
        micEnabled = enable;
        return true;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean setAudioOutputMode(final int mode) {
        if (!traeStarted) {
            return false;
        }
        if (mode != outputMode) {
            outputMode = mode;
            AVContext.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onOutputModeChange(mode);
                }
            });
        }
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    void reset() {
        traeStarted = false;
        micEnabled = false;
        outputMode = OUTPUT_MODE_SPEAKER;
    }
}
