/*
 * Covers the help and about screens reached from the "my" tab, plus MediaActivity and
 * ScanningActivity, which are opened directly with an empty intent. The help and about tests open
 * web pages and check their title and loaded URL. They step the guide pager to its last page and
 * confirm that the phone rows dial only once a dialer can be resolved. The feedback test checks
 * the order of the field checks and the success path after the server answers. The scanning test
 * checks an empty code, an unknown doctor, and a known doctor whose cards open in
 * ByCouponActivity.
 */
package com.vellalia.patient.activity.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.GuideActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

/** J26 help (feedback, guide, dial), J27 about, and the intent-only MediaActivity and ScanningActivity (J29; its cards: ByCouponActivityTest). */
public class HelpAboutTest extends AppTestCase {

    /**
     * One intent is used both to register a dialer and as the data expected back from a dial tap.
     */
    private static final Intent DIAL = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));

    /**
     * Registers an activity that resolves the dial intent, so the screen finds a handler. Any
     * activity will do, because the package manager belongs to the application. Until this runs, a
     * tap starts nothing, as the first test shows.
     */
    private static void installDialer(Activity any) {
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(any.getPackageManager()).addResolveInfoForIntent(DIAL, dialer);
    }

    /**
     * Taps the view and checks that the next started activity dials the same tel: data.
     * getNextStartedActivity consumes that intent, so each call sees only its own tap.
     */
    private static void assertDials(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(DIAL.getData(), dial.getData());
    }

    @Test
    public void helpOpensItsPageTheGuideAndTheDialer() {
        settle(); // the start's config rows
        MainActivity main = myTab();
        HelpActivity help = open(main, R.id.user_textView_help, HelpActivity.class);

        WebViewActivity page = open(help, R.id.help_textView_useHelp, WebViewActivity.class);
        assertEquals("使用帮助", text(page, R.id.title_textView_content));
        // Each help page URL is the server base plus a page path, read from the WebView shadow's
        // last loaded URL.
        assertEquals(SERVER + "/pages/help.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        GuideActivity guide = open(help, R.id.help_textView_guide, GuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_viewPager);
        // The guide has three pages, and the start button is shown only on the last one (index 2).
        // Going back to index 1 hides it again.
        assertEquals(3, pages.getAdapter().getCount());
        assertFalse(guide.findViewById(R.id.guide_button_start).isShown());
        pages.setCurrentItem(2);
        assertTrue(guide.findViewById(R.id.guide_button_start).isShown());
        pages.setCurrentItem(1);
        assertFalse(guide.findViewById(R.id.guide_button_start).isShown());
        pages.setCurrentItem(2);
        guide.findViewById(R.id.guide_button_start).performClick();
        // The start button on the last page finishes the guide.
        assertTrue(guide.isFinishing());

        // no dialer on the device: the tap does nothing (the service row takes the same path)
        help.findViewById(R.id.help_textView_phone).performClick();
        assertNull(shadowOf(help).getNextStartedActivity());
        // Once a dialer resolves, the same tap starts a dial intent.
        installDialer(help);
        assertDials(help, R.id.help_textView_phone);
    }

    @Test
    public void feedbackIsCheckedAndSent() {
        String phone = "13800000000";
        logIn();
        HelpActivity help = open(myTab(), R.id.user_textView_help, HelpActivity.class);
        SuggestActivity suggest = open(help, R.id.help_textView_suggest, SuggestActivity.class);
        EditText relation = (EditText) suggest.findViewById(R.id.suggest_editText_relation);
        EditText content = (EditText) suggest.findViewById(R.id.suggest_editText_content);
        // The contact field starts out filled with the logged-in user's phone, taken from
        // mUserPhone.
        assertEquals(suggest.mUserPhone, relation.getText().toString());
        android.view.View submit = suggest.findViewById(R.id.title_button_menu);

        relation.setText(" ");
        // A single space counts as empty, so the input is trimmed before it is checked.
        submit.performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        relation.setText(phone);
        content.setText("  ");
        submit.performClick();
        // The contact is checked before the content; while either check fails, the screen stays
        // open.
        assertEquals("请输入建议或意见", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());

        content.setText("希望增加夜间问诊");
        submit.performClick();
        settle();
        // The success toast and the finish come only after the server's answer has been handled,
        // hence the settle first.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void aboutOpensTheTeamPageTheClauseAndTheDialer() {
        settle();
        AboutActivity about = open(myTab(), R.id.user_textView_aboutUs, AboutActivity.class);
        WebViewActivity team = open(about, R.id.about_textView_team, WebViewActivity.class);
        assertEquals("团队介绍", text(team, R.id.title_textView_content));
        assertEquals(SERVER + "/pages/team.html", shadowOf((WebView) team.findViewById(R.id.webview)).getLastLoadedUrl());
        WebViewActivity clause = open(about, R.id.about_textView_clause, WebViewActivity.class);
        assertEquals("使用条款", text(clause, R.id.title_textView_content));
        // Team and clause pages each have their own title and page path on the server.
        assertEquals(SERVER + "/pages/agreement.html", shadowOf((WebView) clause.findViewById(R.id.webview)).getLastLoadedUrl());
        installDialer(about);
        // About's service row dials the same number as help's phone row.
        assertDials(about, R.id.about_linear_service);
    }

    @Test
    public void mediaListsTheCooperations() {
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class, new Intent()).setup().get();
        ListView list = (ListView) media.findViewById(R.id.media_listView_list);
        // The list holds 20 rows, and the first row's title ends with its index, 0.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("媒体媒体合作0", text(row(list, 0), R.id.item_textView_mediaTitle));
        media.findViewById(R.id.title_imageButton_back).performClick();
        assertTrue(media.isFinishing());
    }

    @Test
    public void aScannedDoctorCodeOffersTheDoctorsCards() {
        logIn();
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class, new Intent()).setup().get();
        EditText code = (EditText) scanning.findViewById(R.id.scan_editText_code);
        android.view.View submit = scanning.findViewById(R.id.scan_button_submit);
        submit.performClick();
        // An empty code is rejected with a toast before any request is sent.
        assertEquals("请输入二维码内容", ShadowToast.getTextOfLatestToast());
        code.setText(SERVER + "/doctor?id=999");
        submit.performClick();
        settle();
        // Id 999 is unknown to the server, and the toast shows once its answer is handled.
        assertEquals("医生不存在", ShadowToast.getTextOfLatestToast());

        code.setText(SERVER + "/doctor?id=101");
        ByCouponActivity cards = open(scanning, R.id.scan_button_submit, ByCouponActivity.class);
        // A known doctor's code opens that doctor's cards and closes the scanning screen; doctor
        // 101 has two cards.
        assertTrue(scanning.isFinishing());
        assertEquals(2, ((ListView) cards.findViewById(R.id.byCoupon_listView_goods)).getAdapter().getCount());
    }
}
