/*
 * Probes camera and microphone access by opening each device and releasing it at once. Any
 * exception counts as no access; granted permissions are never checked directly.
 */
package com.vellalia.patient.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class PermissionTest {

  // 验证摄像头权限
  public boolean isCameraPermission() {
    boolean isCanUse = true;
    Camera mCamera = null;
    try {
      // Camera.open() returns null when there is no back camera, so release throws and the check
      // reports false.
      mCamera = Camera.open();
      mCamera.release();
    } catch (Exception e) {
      isCanUse = false;
    }
    return isCanUse;
  }

  // 验证录音权限
  public boolean isVoicePermission() {
    boolean isCanUse = true;
    AudioRecord ar = null;
    int frequency = 22050;
    int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    int bs = AudioRecord.getMinBufferSize(frequency, channelConfiguration,
        audioEncoding);

    try {
      ar =
          new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
              channelConfiguration, audioEncoding, bs);
      ar.startRecording();// 开始录制
      // If recording does not start, the state stays stopped and access is treated as denied; the
      // recorder is released on every path.
      int state = ar.getRecordingState();
      // 录制未能开始说明没有录音权限
      if (state == AudioRecord.RECORDSTATE_STOPPED) {
        isCanUse = false;
        ar.release();
      } else {
        isCanUse = true;
        ar.release();
      }
    } catch (Exception e) {
      isCanUse = false;
      if (ar != null) {
        ar.release();
      }
    }
    return isCanUse;
  }
}
