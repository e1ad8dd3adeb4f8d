/*
 * Runs the video visit from its entry points into VideoActivity and through its controls. Most
 * tests first make a paid booking whose visit began some seconds ago, using the Server helper.
 * They then enter through the main video button, a choice dialog or a booking row, and check the
 * order, room and group ids left in TencentConfig's static EXTRA_ fields. openVisit() keeps its
 * ActivityController in visit, so that closeVisit() can destroy a visit a test leaves open. The
 * later tests drive a second AV context and the IM manager directly to play the doctor's part and
 * check how the open visit reacts.
 */
package com.vellalia.patient.activity.qav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.user.BookingActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.api.tencent.control.QavsdkControl;
import com.vellalia.patient.api.tencent.util.TencentConfig;
import com.vellalia.patient.entity.VideoParam;
import com.vellalia.patient.root.BaseApplication;
import com.vellalia.patient.view.BaseProgressDialog;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubs.server.Server;

/** J12 video visit: from the main video button or a booking row to VideoActivity on the AV and IM stand-ins. */
public class VideoActivityTest extends AppTestCase {

    /**
     * Only openVisit() assigns this field. It stays null in tests that never open a visit, and
     * closeVisit() checks for that before tearing anything down.
     */
    private ActivityController<VideoActivity> visit;

    /** Closes the visit a test left open, so that its timers stop. */
    @After
    public void closeVisit() {
        // A test that already destroyed its visit is skipped here, so the controller is never
        // taken through destroy a second time.
        if (visit != null && !visit.get().isDestroyed()) {
            visit.pause().stop().destroy();
        }
    }

    /** A paid booking with doctor 101 whose visit began secondsAgo seconds ago; returns its id. */
    private static String booking(String userId, int secondsAgo) {
        // Payment is marked before the visit begins. Both calls must succeed, so a server refusal
        // fails here and not later as a missing visit.
        String orderId = book(userId);
        assertTrue(Server.markPaid(orderId));
        assertTrue(Server.beginVisit(orderId, secondsAgo));
        return orderId;
    }

    /** Lets the stand-ins' chain run and returns the VideoActivity intent that MainActivity started. */
    private static Intent videoStarted(MainActivity main) {
        settle();
        return started(main, VideoActivity.class);
    }

    /** Logs in, books a visit that began 600 s ago, and opens it from the main video button. */
    private VideoActivity openVisit() {
        // A visit that began 600 s ago gives the timer test a known lower bound for the time
        // shown.
        booking(logIn(), 600);
        MainActivity main = home();
        main.findViewById(R.id.main_button_video).performClick();
        visit = launch(VideoActivity.class, videoStarted(main));
        return visit.get();
    }

    private static void waitTick() {
        try {
            // Waits 1100 ms of wall-clock time rather than looper time, so at least one real
            // second has passed before settle() runs.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        settle();
    }

    private static String title(VideoActivity video) {
        return text(video, R.id.video_textView_title);
    }

    private static QavsdkControl control(VideoActivity video) {
        return ((BaseApplication) video.getApplication()).getQavsdkControl();
    }

    @Test
    public void mainVideoButtonOpensTheVisitWhoseHeartbeatSetsTheTimeAndQuitStopsTheContext() {
        // The start time is taken before the visit opens, so the upper bound below covers all the
        // time spent starting it.
        long begun = System.currentTimeMillis();
        VideoActivity video = openVisit();
        assertEquals("王建国医生 视频问诊", text(video, R.id.video_textView_label));
        assertTrue(control(video).getIsEnableCamera());
        assertTrue(control(video).getAVContext().getAudioCtrl().isMicEnabled());
        // Waits at most five ticks for the title to leave "00:00", the value it shows until the
        // time is first set.
        for (int i = 0; i < 5 && title(video).equals("00:00"); i++) {
            waitTick();
        }
        String[] time = title(video).split(":");
        // The title is mm:ss; for example "10:03" gives 10 * 60 + 3 = 603 s. That must exceed 600,
        // and may not exceed 600 plus the whole seconds the test has run plus 2 seconds of slack.
        long shown = Long.parseLong(time[0]) * 60 + Long.parseLong(time[1]);
        assertTrue(shown + " s", shown > 600 && shown <= 600 + (System.currentTimeMillis() - begun) / 1000 + 2);

        video.findViewById(R.id.video_imageView_quit).performClick();
        assertTrue(video.isFinishing());
        // The AV context is checked only after the activity is destroyed and settled, so the
        // teardown that happens on destroy has run.
        visit.pause().stop().destroy();
        settle();
        assertNull(control(video).getAVContext());
    }

    @Test
    public void theVideoButtonAsksForLoginThenSaysWhenThereIsNoVisit() {
        MainActivity main = home();
        main.findViewById(R.id.main_button_video).performClick();
        // While logged out, the button leads to LoginSelectActivity instead of looking for a
        // visit.
        started(main, LoginSelectActivity.class);

        logIn();
        main = home();
        main.findViewById(R.id.main_button_video).performClick();
        settle();
        // Once logged in with no booking, the button shows a prompt dialog, and no AV context is
        // started.
        assertEquals("您目前还没有预约医生哦", text(ShadowDialog.getLatestDialog(), R.id.prompt_textView_content));
        assertNull(((BaseApplication) main.getApplication()).getQavsdkControl().getAVContext());
    }

    @Test
    public void withSeveralVisitsTheChosenOneStarts() {
        String userId = logIn();
        // Two visits for the same user make the button offer a list. The later booking is expected
        // at position 1, so the list keeps booking order.
        booking(userId, 600);
        String second = booking(userId, 60);
        MainActivity main = home();
        main.findViewById(R.id.main_button_video).performClick();
        settle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_listView_content);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(second, ((VideoParam) list.getAdapter().getItem(1)).getOrder_id());
        tap(list, 1);
        videoStarted(main);
        // The chosen row's order id is the one left in the static order field.
        assertEquals(second, TencentConfig.EXTRA_VIDEO_ORDER_ID);
    }

    /** A camera that the user has not allowed. */
    @Implements(Camera.class)
    public static class ShadowRefusedCamera {
        /**
         * Takes the place of Camera.open() in the test configured with this shadow, so every
         * attempt to open the camera throws.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** True while a screen's loading spinner is up. */
    private static boolean spinnerShown() {
        // Looks at every dialog shown so far, not only the latest, so a spinner still up under the
        // permission prompt is found too.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(shadows = ShadowRefusedCamera.class)
    public void aRefusedCameraAsksToOpenTheSettingsInsteadOfStarting() {
        booking(logIn(), 600);
        MainActivity main = home();
        main.findViewById(R.id.main_button_video).performClick();
        settle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("检测到您未打开访问摄像头权限。", text(prompt, R.id.promptS_textView_content));
        // When the camera fails, the spinner must be gone and no AV context may be left started.
        assertFalse(spinnerShown());
        assertNull(((BaseApplication) main.getApplication()).getQavsdkControl().getAVContext());
        prompt.findViewById(R.id.promptS_textView_ok).performClick();
        // The prompt's OK button starts the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The booking row's video button must pass through the same camera check, again leaving no
        // spinner.
        row(currentBookings(), 0).findViewById(R.id.booking_video).performClick();
        settle();
        assertEquals("检测到您未打开访问摄像头权限。", text(ShadowDialog.getLatestDialog(), R.id.promptS_textView_content));
        assertFalse(spinnerShown());
    }

    /** The current tab's list of BookingActivity, opened as the "my" tab opens it. */
    private static ListView currentBookings() {
        // Opens BookingActivity with an empty intent and keeps the fragment whose arguments hold
        // true under the Boolean class name. A fragment without that entry also counts, because
        // the default is true. If several fragments match, the last one wins; if none match, the
        // method returns null.
        BookingActivity bookings = open(BookingActivity.class, new Intent());
        ListView list = null;
        for (Fragment f : bookings.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getBoolean(Boolean.class.getName(), true)) {
                list = ((PullToRefreshListView) f.getView().findViewById(R.id.booking_list)).getRefreshableView();
            }
        }
        return list;
    }

    @Test
    public void aBookingRowsVideoButtonStartsTheVisit() {
        String orderId = booking(logIn(), 600);
        MainActivity main = home();
        // Row 0 is the only booking, so its order id must be the one recorded for the visit.
        row(currentBookings(), 0).findViewById(R.id.booking_video).performClick();
        videoStarted(main);
        assertEquals(orderId, TencentConfig.EXTRA_VIDEO_ORDER_ID);
    }

    @Test
    public void aDoctorJoiningAndLeavingShowsAndClosesTheirVideo() {
        VideoActivity video = openVisit();
        // A second context logs in as the doctor and enters the room whose id the visit left as a
        // string. Its callbacks are empty because the asserts read only how the patient's side
        // reacts.
        final AVContext doctor = AVContext.createContext();
        doctor.startContext("doctor101", "sign", new AVContext.StartContextCompleteCallback() {
            @Override
            protected void OnComplete(int result) {
            }
        });
        settle();
        doctor.enterRoom(Integer.parseInt(TencentConfig.EXTRA_VIDEO_ROOM_ID), new AVRoomMulti.Delegate() {
            @Override
            protected void OnEnterRoomComplete(int result) {
            }

            @Override
            protected void OnExitRoomComplete(int result) {
            }

            @Override
            protected void OnEndpointsUpdateInfo(int eventid, String[] updateList) {
            }
        });
        settle();
        assertEquals("1", Server.mic(TencentConfig.EXTRA_VIDEO_ORDER_ID)); // the member change's heartbeat: the mic is on
        // Broadcasts are read from the application's shadow. The show broadcast carries the
        // identifier of the member who joined.
        assertEquals("doctor101", lastBroadcast(video, "com.tencent.avsdk.ACTION_VIDEO_SHOW").getStringExtra("identifier"));
        assertTrue(control(video).getQualityTips().contains("远端画面: [doctor101]"));

        // Leaving the room must send the close broadcast for the same identifier and reset the
        // remote-picture line in the quality tips.
        doctor.exitRoom();
        settle();
        assertEquals("doctor101", lastBroadcast(video, "com.tencent.avsdk.ACTION_VIDEO_CLOSE").getStringExtra("identifier"));
        assertTrue(control(video).getQualityTips().contains("远端画面: 无"));
    }

    /**
     * Walks every broadcast in the order sent and keeps the last one with the given action. It
     * returns null if none was sent.
     */
    private static Intent lastBroadcast(VideoActivity video, String action) {
        Intent last = null;
        for (Intent intent : shadowOf(video.getApplication()).getBroadcastIntents()) {
            last = action.equals(intent.getAction()) ? intent : last;
        }
        return last;
    }

    @Test
    public void aStopAnswerToTheMicHeartbeatHoldsTheTime() {
        VideoActivity video = openVisit();
        // The order is cancelled before the mic box is checked, and checking the box turns the mic
        // off.
        call("order/cancel", "orderId=" + TencentConfig.EXTRA_VIDEO_ORDER_ID);
        ((CheckBox) video.findViewById(R.id.video_checkBox_mike)).setChecked(true);
        assertFalse(control(video).getAVContext().getAudioCtrl().isMicEnabled());
        // After the order is cancelled, the title must be the same two ticks apart, so the timer
        // has stopped.
        waitTick();
        String held = title(video);
        waitTick();
        assertEquals(held, title(video));
    }

    @Test
    public void speakerAndCameraSwitchAndTheSwitchFailurePrompt() {
        VideoActivity video = openVisit();
        CheckBox speaker = (CheckBox) video.findViewById(R.id.video_checkBox_speaker);
        speaker.setChecked(true);
        // Checking the speaker box switches the output mode to OUTPUT_MODE_HEADSET. The quality
        // tips then show the checkbox's own label as the sound setting.
        assertEquals(AVAudioCtrl.OUTPUT_MODE_HEADSET, control(video).getAVContext().getAudioCtrl().getAudioOutputMode());
        assertTrue(control(video).getQualityTips().contains("声音: " + speaker.getText()));

        // The first switch must leave no failure prompt behind. The second must fail, showing the
        // failure string, a newline, the code prefix and the error code. After settling, the
        // control must report that the front camera is not in use.
        video.findViewById(R.id.video_imageView_changeCamera).performClick();
        video.findViewById(R.id.video_imageView_changeCamera).performClick();
        assertEquals(video.getString(R.string.switch_front_camera_failed) + "\n" + video.getString(R.string.error_code_prefix)
                + "1003", text(ShadowDialog.getLatestDialog(), R.id.prompt_textView_content));
        settle();
        assertFalse(control(video).getIsFrontCamera());
    }

    @Test
    public void theChatButtonOpensTheVisitsGroupWhereTextIsSent() {
        VideoActivity video = openVisit();
        // The chat button starts ChatNewActivity with the visit's group id in its "groupID" extra.
        click(video, R.id.video_textView_msg);
        Intent chat = started(video, ChatNewActivity.class);
        assertEquals(TencentConfig.EXTRA_CHAT_GROUP_ID, chat.getStringExtra("groupID"));

        ChatNewActivity room = open(ChatNewActivity.class, chat);
        type(room, R.id.chat_editText_input, "医生您好");
        room.findViewById(R.id.chat_button_send).performClick();
        settle();
        ListView messages = (ListView) room.findViewById(R.id.chat_listView_msg);
        // Sent text is listed as "我" followed by a full-width colon and the text, as the last
        // adapter item.
        assertEquals("我：医生您好", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));

        // the doctor, another member of the group, answers while the chat is open
        String patient = TIMManager.getInstance().getLoginUser();
        TIMCallBack ignored = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        };
        TIMManager.getInstance().login("doctor101", "sign", ignored);
        TIMGroupManager.getInstance().applyJoinGroup(TencentConfig.EXTRA_CHAT_GROUP_ID, "", ignored);
        TIMTextElem answer = new TIMTextElem();
        answer.setText("请讲");
        TIMMessage msg = new TIMMessage();
        msg.addElement(answer);
        TIMManager.getInstance().getConversation(TencentConfig.EXTRA_CHAT_GROUP_ID).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMMessage sent) {
            }
        });
        TIMManager.getInstance().login(patient, "sign", ignored);
        settle();
        assertEquals("doctor101：请讲", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));

        // A new chat screen opened with the same intent lists both messages, so the history
        // outlives the first screen.
        ChatNewActivity again = open(ChatNewActivity.class, chat);
        assertEquals(2, ((ListView) again.findViewById(R.id.chat_listView_msg)).getAdapter().getCount());
    }
}
