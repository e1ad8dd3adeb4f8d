/*
 * Checks the my tab as MainActivity shows it: log-out, the login gate on its rows, and the coupon
 * count and balance loaded from the server. tapRow taps a row and returns the next started intent,
 * or null when nothing starts. buy orders goods for the user and marks that latest order paid, so
 * it counts as a purchase.
 */
package com.vellalia.patient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;
import com.vellalia.patient.activity.user.UserAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * J16 log out and J17 the "my" tab, in MainActivity as the app shows it. The rows' pages are opened by their
 * own tests (UserCentreTest, PatientActivityTest, HelpAboutTest, WebViewActivityTest).
 */
public class UserPageFragmentTest extends AppTestCase {
    private static Intent tapRow(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity also removes the intent it returns, so each call sees only what
        // the latest tap started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void buy(String userId, String goods) {
        call("order/buy", "userId=" + userId + "&goodsId=" + goods);
        stubs.server.Server.markPaid(stubs.server.Server.lastOrder(userId));
    }

    @Test
    public void logOutClearsTheUserAndPutsTheRowsBehindTheLoginGate() {
        logIn();
        String phone = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("userPhone", null);
        // MainActivity is launched through a kept controller rather than myTab(), so it can be
        // paused and resumed after the second login.
        ActivityController<MainActivity> app = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = app.get();
        main.findViewById(R.id.main_radioButton_userPage).performClick();
        settle();
        assertEquals(phone, text(main, R.id.user_textView_user));
        assertEquals("0 张", text(main, R.id.user_textView_myCouponCount));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_button_exit).getVisibility());

        // Logging out resets the header to the login prompt, hides the exit button, blanks both
        // counts, and clears userId from the user preferences and from the activity.
        main.findViewById(R.id.user_button_exit).performClick();
        assertEquals("登录/注册", text(main, R.id.user_textView_user));
        assertEquals(View.GONE, main.findViewById(R.id.user_button_exit).getVisibility());
        assertEquals("", text(main, R.id.user_textView_myCouponCount));
        assertEquals("", text(main, R.id.user_textView_myMoneyCount));
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("userId", null));
        assertNull(main.mUserId);
        // Each listed row, the user name included, now leads to LoginSelectActivity instead of its
        // own page.
        for (int row : new int[] { R.id.user_textView_myDoctor, R.id.user_linear_myMake, R.id.user_textView_myCase,
                R.id.user_linear_coupon, R.id.user_linear_myMoney, R.id.user_textView_user }) {
            main.findViewById(row).performClick();
            started(main, LoginSelectActivity.class);
        }
        // the wallet, waiting for the login, gets no balance of the last user
        logIn();
        app.pause().resume();
        // The wallet tap that waited for the login opens UserAccountActivity after resume with no
        // balance extra, so no value from the logged-out user is passed on.
        assertNull(started(main, UserAccountActivity.class).getStringExtra("balance"));
    }

    @Test
    public void theMyTabShowsCouponsAndBalanceReloadsOnPullAndRatesTheApp() {
        String userId = logIn();
        // One card bought plus a paid recharge of 25.5 give the counts 1 张 and ¥ 25.5.
        buy(userId, "c101a");
        call("order/buy", "userId=" + userId + "&goodsId=r1&amount=25.5");
        stubs.server.Server.markPaid(stubs.server.Server.lastOrder(userId));
        MainActivity main = myTab();
        assertEquals("1 张", text(main, R.id.user_textView_myCouponCount));
        assertEquals("¥ 25.5", text(main, R.id.user_textView_myMoneyCount));

        buy(userId, "c101b");
        // The second card was bought after the tab loaded, so it only shows once the pull-to-zoom
        // root is pulled down.
        pull(main.findViewById(R.id.user_pullToZoom_root), true);
        settle();
        assertEquals("2 张", text(main, R.id.user_textView_myCouponCount));

        main.findViewById(R.id.user_linear_myMoney).performClick();
        assertEquals("25.5", started(main, UserAccountActivity.class).getStringExtra("balance"));
        Intent rate = tapRow(main, R.id.user_textView_grade);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens the market details page for this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
        // Tapping the user name while logged in starts nothing.
        assertNull(tapRow(main, R.id.user_textView_user));
    }
}
