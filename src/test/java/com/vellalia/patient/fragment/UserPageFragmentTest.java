package com.vellalia.patient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.AboutActivity;
import com.vellalia.patient.activity.attach.HelpActivity;
import com.vellalia.patient.activity.attach.PatientActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.user.BookingActivity;
import com.vellalia.patient.activity.user.CouponActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.activity.user.MyDoctorActivity;
import com.vellalia.patient.activity.user.UserAccountActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/** J16 log out and J17 the "my" tab, in MainActivity as the app shows it. */
public class UserPageFragmentTest extends AppTestCase {
    private static final int[] GATED = { R.id.user_textView_myDoctor, R.id.user_linear_myMake, R.id.user_textView_myCase,
            R.id.user_linear_coupon, R.id.user_linear_myMoney };

    private static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton_userPage).performClick();
        settle();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Intent open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void buy(String userId, String goods) {
        call("order/buy", "userId=" + userId + "&goodsId=" + goods);
        stubs.server.Server.markPaid(stubs.server.Server.lastOrder(userId));
    }

    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void logOutClearsTheUserAndPutsTheRowsBehindTheLoginGate() {
        logIn();
        String phone = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("userPhone", null);
        MainActivity main = myTab();
        assertEquals(phone, text(main, R.id.user_textView_user));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_button_exit).getVisibility());

        main.findViewById(R.id.user_button_exit).performClick();
        assertEquals("登录/注册", text(main, R.id.user_textView_user));
        assertEquals(View.GONE, main.findViewById(R.id.user_button_exit).getVisibility());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("userId", null));
        assertNull(main.mUserId);
        for (int row : GATED) {
            assertEquals(LoginSelectActivity.class.getName(), open(main, row).getComponent().getClassName());
        }
        assertEquals(LoginSelectActivity.class.getName(), open(main, R.id.user_textView_user).getComponent().getClassName());
    }

    @Test
    public void theMyTabShowsCouponsAndBalanceReloadsOnPullAndOpensEachRowsPage() {
        String userId = logIn();
        buy(userId, "c101a");
        call("order/buy", "userId=" + userId + "&goodsId=r1&amount=25.5");
        stubs.server.Server.markPaid(stubs.server.Server.lastOrder(userId));
        MainActivity main = myTab();
        assertEquals("1 张", text(main, R.id.user_textView_myCouponCount));
        assertEquals("¥ 25.5", text(main, R.id.user_textView_myMoneyCount));

        buy(userId, "c101b");
        pullDown(main.findViewById(R.id.user_pullToZoom_root));
        settle();
        assertEquals("2 张", text(main, R.id.user_textView_myCouponCount));

        Class<?>[] pages = { MyDoctorActivity.class, BookingActivity.class, PatientActivity.class, CouponActivity.class,
                UserAccountActivity.class };
        for (int i = 0; i < GATED.length; i++) {
            assertEquals(pages[i].getName(), open(main, GATED[i]).getComponent().getClassName());
        }
        assertEquals("25.5", open(main, R.id.user_linear_myMoney).getStringExtra("balance"));
        assertEquals(HelpActivity.class.getName(), open(main, R.id.user_textView_help).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), open(main, R.id.user_textView_aboutUs).getComponent().getClassName());
        Intent rate = open(main, R.id.user_textView_grade);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
        Intent media = open(main, R.id.user_textView_partner);
        assertEquals(WebViewActivity.class.getName(), media.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, media).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/pages/news.html"));
        assertNull(open(main, R.id.user_textView_user));
    }
}
