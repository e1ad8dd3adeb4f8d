/*
 * Covers the doctor page. A list row opens it with name, hospital and department, price and
 * skills. The video tab lists media, and a tap both opens a player and raises the click count on
 * the server. Following needs a login: a tap while logged out opens the login screen, and the
 * follow only completes when the page resumes after logging in. Unfollowing then undoes both the
 * fan count and the server's follow list.
 */
package com.vellalia.patient.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.user.LoginSelectActivity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

/** J8 the doctor page: detail, the info and video tabs, follow and unfollow behind the login gate. */
public class DoctorInfoActivityTest extends AppTestCase {

    @Test
    public void aDoctorRowOpensThePageWithItsInfoAndVideos() {
        DoctorListActivity list = launch(DoctorListActivity.class, new Intent("search").putExtra("keys", "王建国")).get();
        doctors(list).getView(0, null, null).performClick();
        DoctorInfoActivity page = next(list, DoctorInfoActivity.class);
        assertEquals("王建国", text(page, R.id.doctorInfo_textView_docName));
        assertEquals("北京和平医院  心血管内科", text(page, R.id.doctorInfo_textView_hosAndDep));
        // The price line combines the price with one decimal and the consultation length in
        // minutes.
        assertEquals("¥200.0 / 20分钟", text(page, R.id.doctorInfo_textView_price));
        assertEquals("预约", text(page, R.id.doctorInfo_textView_make));
        assertEquals("高血压、冠心病、心律失常的诊治与长期管理。", text(page, R.id.docFragment_info_textView_skilled));

        page.findViewById(R.id.doctorInfo_radioButton_video).performClick();
        // Checking the video radio button must move the pager to page 1.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.doctorInfo_viewPager_pager)).getCurrentItem());
        GridView videos = (GridView) page.findViewById(R.id.docFragment_video_gridView_video);
        assertEquals(3, videos.getAdapter().getCount());
        View first = videos.getAdapter().getView(0, null, videos);
        // Reads the shown count by stripping the "次" suffix, to compare with the server's count
        // after the tap.
        int clicks = Integer.parseInt(text(first, R.id.item_docVideo_textView_payCount).replace("次", ""));
        videos.performItemClick(first, 0, 0);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith("/cdn/video/m1.mp4"));
        settle();
        JSONObject detail = JSONObject.parseObject(call("aggregator/detail", "docId=101"));
        // After settling, the first medium's clicks on the server must be one more than the count
        // shown before the tap.
        assertEquals(clicks + 1, detail.getJSONObject("doctor").getJSONArray("media").getJSONObject(0).getIntValue("clicks"));
    }

    @Test
    public void followingWaitsForTheLoginAndCountsTheFan() {
        ActivityController<DoctorInfoActivity> started = launch(DoctorInfoActivity.class, new Intent().putExtra("docId", "102"));
        DoctorInfoActivity page = started.get();
        CheckBox follow = (CheckBox) page.findViewById(R.id.doctorInfo_checkBox_attention);
        int fans = Integer.parseInt(text(page, R.id.doctorInfo_textView_fans));
        follow.performClick();
        // Logged out, the tap must leave the box unchecked and open the login choice instead.
        assertFalse(follow.isChecked());
        started(page, LoginSelectActivity.class);

        String userId = logIn();
        // Pausing and resuming after the login lets the page carry out the follow that was waiting
        // for it.
        started.pause().resume();
        settle();
        assertTrue(follow.isChecked());
        assertEquals(String.valueOf(fans + 1), text(page, R.id.doctorInfo_textView_fans));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The server's follow list for the user must now start with doctor 102.
        assertEquals("102", JSONObject.parseObject(call("center/findMyPoke", "userId=" + userId)).getJSONArray("list").getJSONObject(0).getString("id"));

        follow.performClick();
        settle();
        assertFalse(follow.isChecked());
        assertEquals(String.valueOf(fans), text(page, R.id.doctorInfo_textView_fans));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(JSONObject.parseObject(call("center/findMyPoke", "userId=" + userId)).getJSONArray("list").isEmpty());
    }
}
