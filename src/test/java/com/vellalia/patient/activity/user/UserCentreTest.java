/*
 * Exercises the user-centre screens reached from the my tab against the test server. Each test
 * logs in and seeds data through call(...) and Server.markPaid before opening a screen. Several
 * screens are opened inside brokenNetwork() so that their first load fails. The failed view's
 * retry button is then pressed with the network back, to prove the screen recovers. rows, coupon
 * and assertLook are shared helpers: rows counts list entries without the pull-to-refresh headers
 * and footers, coupon builds Coupon entities directly, and assertLook checks one adapter row's
 * price text, colour, background resource and balance visibility.
 */
package com.vellalia.patient.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.CaseActivity;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.activity.main.DoctorTimeActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.main.PayActivity;
import com.vellalia.patient.adapter.CouponAdapter;
import com.vellalia.patient.entity.Coupon;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The user centre from the "my" tab: J18 doctors, J19 bookings, J23 coupons, J24 wallet, J25 QR code, and the
 * intent-only ClauseActivity (J29; SelectLocActivity: AccountTest).
 */
public class UserCentreTest extends AppTestCase {

    /**
     * Counts only data rows. The adapter of a ListView that has headers or footers includes them
     * in getCount, so they are subtracted: an adapter count of 4 with one header and one footer
     * gives 2.
     */
    private static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // ------------------------------------------------------------------ J18 my doctors

    @Test
    public void myDoctorsShowFailedEmptyAndFollowedDoctorsWhoseRowsBookOrAskOrOpen() throws Exception {
        String userId = logIn();
        MyDoctorActivity doctors;
        // The try-with-resources keeps the network broken only while the screen opens, so the
        // initial load fails and the retry below runs with the network restored.
        try (AutoCloseable broken = brokenNetwork()) {
            doctors = open(myTab(), R.id.user_textView_myDoctor, MyDoctorActivity.class);
        }
        PullToRefreshListView pull = (PullToRefreshListView) doctors.findViewById(R.id.mydoctor_listView);
        View failed = pull.getRefreshableView().getEmptyView();
        failed.findViewById(R.id.failed_button_update).performClick();
        settle();
        assertEquals(0, rows(pull));
        // After a successful empty load, the empty view no longer holds a retry button, so the
        // failure view has been replaced.
        assertNull(pull.getRefreshableView().getEmptyView().findViewById(R.id.failed_button_update));

        // Doctors 101 and 105 are followed through the server before the pull, and they appear in
        // that order. 105 is the fully booked doctor, so its row offers the extra-slot request
        // instead of booking.
        call("aggregator/poke", "userId=" + userId + "&docId=101&flag=true");
        call("aggregator/poke", "userId=" + userId + "&docId=105&flag=true");
        pull(pull, true);
        settle();
        View first = row(pull.getRefreshableView(), 0), full = row(pull.getRefreshableView(), 1);
        assertEquals("王建国", text(first, R.id.item_textView_name));
        assertEquals("预约", text(first, R.id.item_button_make));
        assertEquals("申请加号", text(full, R.id.item_button_make));
        full.findViewById(R.id.item_button_make).performClick();
        assertEquals("105", started(doctors, PlussignActivity.class).getStringExtra("docId"));
        // Unlike the extra-slot button, booking is only checked after settle(), and the intent it
        // starts carries both the doctor id and a goods id.
        first.findViewById(R.id.item_button_make).performClick();
        settle();
        Intent time = started(doctors, DoctorTimeActivity.class);
        assertEquals("101", time.getStringExtra("docId"));
        assertEquals("g101", time.getStringExtra("goodsId"));
        // Tapping the row body rather than its button opens the doctor's info page.
        first.performClick();
        assertEquals("101", started(doctors, DoctorInfoActivity.class).getStringExtra("docId"));
    }

    // ------------------------------------------------------------------ J19 my bookings

    @Test
    public void myBookingsShowCurrentAndHistoryOrdersWithTheirButtons() throws Exception {
        String userId = logIn();
        // Three orders are booked and put in distinct states (one left unpaid, one paid, one
        // cancelled) to see how each is split between the current and history tabs.
        String unpaid = book(userId), paid = book(userId), cancelled = book(userId);
        assertTrue(stubs.server.Server.markPaid(paid));
        call("order/cancel", "orderId=" + cancelled);
        BookingActivity booking;
        try (AutoCloseable broken = brokenNetwork()) {
            booking = open(myTab(), R.id.user_linear_myMake, BookingActivity.class);
        }
        PullToRefreshListView current = (PullToRefreshListView) booking.frgCurrent.getView().findViewById(R.id.booking_list);
        current.getRefreshableView().getEmptyView().findViewById(R.id.failed_button_update).performClick();
        settle();
        // Only the unpaid and paid orders count as current, and their rows come in booking order;
        // the cancelled order is not among them.
        assertEquals(2, rows(current));
        View toPay = row(current.getRefreshableView(), 0), done = row(current.getRefreshableView(), 1);
        assertEquals(View.VISIBLE, toPay.findViewById(R.id.booking_yet).getVisibility());
        assertEquals(View.GONE, toPay.findViewById(R.id.booking_already).getVisibility());
        // An unpaid row shows the pay controls, and paying opens PayActivity with the update
        // action for that order's id.
        toPay.findViewById(R.id.booking_pay).performClick();
        Intent pay = started(booking, PayActivity.class);
        assertEquals("update", pay.getAction());
        assertEquals(unpaid, pay.getStringExtra("orderId"));
        assertEquals(View.GONE, done.findViewById(R.id.booking_yet).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.booking_already).getVisibility());
        // A paid row shows the case controls instead, and they open CaseActivity with the
        // updateCase_order action and a medical record id that must be present.
        done.findViewById(R.id.booking_case).performClick();
        Intent caseIntent = started(booking, CaseActivity.class);
        assertEquals("updateCase_order", caseIntent.getAction());
        assertEquals(paid, caseIntent.getStringExtra("orderId"));
        assertNotNull(caseIntent.getStringExtra("medicalRecordId"));

        booking.findViewById(R.id.booking_tab_history).performClick();
        assertEquals(1, booking.viewPager.getCurrentItem());
        PullToRefreshListView history = (PullToRefreshListView) booking.frgHistory.getView().findViewById(R.id.booking_list);
        // The history tab was also loaded while the network was broken, so it still shows the
        // retry view until it is refreshed.
        assertNotNull(history.getRefreshableView().getEmptyView().findViewById(R.id.failed_button_update));
        // pull down: the history, with the unpaid order cancelled meanwhile
        call("order/cancel", "orderId=" + unpaid);
        pull(history, true);
        settle();
        // The history now holds two orders: the one cancelled first and the unpaid one cancelled
        // just before the pull. The first row shows neither the pay nor the case controls.
        assertEquals(2, rows(history));
        View old = row(history.getRefreshableView(), 0);
        assertEquals(View.GONE, old.findViewById(R.id.booking_yet).getVisibility());
        assertEquals(View.GONE, old.findViewById(R.id.booking_already).getVisibility());
    }

    // ------------------------------------------------------------------ J23 coupons

    @Test
    public void couponsListTheUsersCouponsAndActivateACode() {
        String userId = logIn();
        // a doctor's card, bought and paid: it becomes the user's coupon
        call("order/buy", "userId=" + userId + "&goodsId=c101a");
        assertTrue(stubs.server.Server.markPaid(stubs.server.Server.lastOrder(userId)));

        CouponActivity coupons = open(myTab(), R.id.user_linear_coupon, CouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listView_list);
        // After the card purchase the list holds two entries, and the card is the second one,
        // labelled with the card type instead of a price.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("次卡", text(row(list, 1), R.id.coupon_textView_totalPrice));

        EditText code = (EditText) coupons.findViewById(R.id.coupon_editText_code);
        View activate = coupons.findViewById(R.id.coupon_button_activate);
        // The failures are checked in order. An empty code is rejected at once, with no settle
        // needed; an unknown code and then an expired code are rejected only after settle().
        activate.performClick();
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        code.setText("NOSUCHCODE");
        activate.performClick();
        settle();
        assertEquals("优惠券不存在", ShadowToast.getTextOfLatestToast());
        code.setText("OLD2015");
        activate.performClick();
        settle();
        assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());
        code.setText("off80");
        activate.performClick();
        settle();
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // A successful activation clears the input, and the list grows to three entries, with the
        // new discount coupon second and shown as 8.0折.
        assertEquals("", code.getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("8.0折", text(row(list, 1), R.id.coupon_textView_totalPrice));
        // The same code typed in upper case is reported as already used, so codes are matched
        // regardless of case.
        code.setText("OFF80");
        activate.performClick();
        settle();
        assertEquals("优惠券已使用", ShadowToast.getTextOfLatestToast());
    }

    /** CouponAdapter: each type's look; used and expired coupons grey, expired over used. */
    @Test
    public void couponLooks() {
        // The activity serves only as the adapter's context. The adapter reads straight from list,
        // so coupons added or cleared afterwards show up on the next getView without building a
        // new adapter.
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        List<Coupon> list = new ArrayList<Coupon>();
        CouponAdapter adapter = new CouponAdapter(activity, list);
        // future is one day ahead (86400000 ms) and past is one second ago, so the last coupon has
        // already expired when it is drawn.
        Date future = new Date(System.currentTimeMillis() + 86400000L), past = new Date(System.currentTimeMillis() - 1000);
        // Adapter row 0 is not one of these coupons: positions 1 to 6 map to list entries 0 to 5.
        // Row 0's first block has a positive height while the list is non-empty.
        list.add(coupon(1, null, 1, null, null, future));
        list.add(coupon(1, "王建国", 1, null, null, future));
        list.add(coupon(2, null, 1, "50", "30.5", future));
        list.add(coupon(3, null, 1, "0.85", null, future));
        // The fifth and sixth coupons have amount 0. With a future end time a coupon is drawn as
        // used, but the past end time of the sixth wins over its used state and draws it as
        // expired.
        list.add(coupon(3, null, 0, "0.85", null, future));
        list.add(coupon(2, null, 0, "50", "0", past));
        int blue = activity.getResources().getColor(R.color.bg_blue), red = activity.getResources().getColor(R.color.tv_red_fa715f),
                grey = activity.getResources().getColor(R.color.coupon_text_grey_9c9c9c);

        adapter.updateListData(true);
        assertTrue(adapter.getView(0, null, null).findViewById(R.id.item_linear_coupon1).getLayoutParams().height > 0);
        assertLook(adapter, 1, "免单", blue, R.drawable.ic_coupon_bg_blue, View.GONE);
        assertLook(adapter, 2, "次卡", red, R.drawable.ic_coupon_bg_red, View.VISIBLE);
        assertEquals("预约王建国医生", text(adapter.getView(2, null, null), R.id.coupon_textView_balancePrompt));
        // A deductible of 50 prints as 50.0, and the credit 30.5 is shown as the balance. On type
        // 3, a deductible of 0.85 prints as 8.5折, ten times the rate.
        assertLook(adapter, 3, "50.0", red, R.drawable.ic_coupon_bg_red, View.VISIBLE);
        assertEquals("30.5", text(adapter.getView(3, null, null), R.id.coupon_textView_balance));
        assertLook(adapter, 4, "8.5折", blue, R.drawable.ic_coupon_bg_blue, View.GONE);
        assertLook(adapter, 5, "8.5折", grey, R.drawable.ic_coupon_bg_used, View.GONE);
        assertLook(adapter, 6, "50.0", grey, R.drawable.ic_coupon_bg_over, View.VISIBLE);
        assertTrue(text(adapter.getView(1, null, null), R.id.coupon_textView_endTime).startsWith("有效期至："));

        list.clear();
        // With the list emptied, row 0 collapses its first block to zero height.
        assertEquals(0, adapter.getView(0, null, null).findViewById(R.id.item_linear_coupon1).getLayoutParams().height);
    }

    private static Coupon coupon(int type, String name, int amount, String deductible, String credit, Date end) {
        Coupon c = new Coupon();
        c.setType(type);
        c.setName(name);
        c.setAmount(amount);
        c.setDeductible(deductible == null ? null : new BigDecimal(deductible));
        c.setCredit(credit == null ? null : new BigDecimal(credit));
        c.setEndTime(end);
        return c;
    }

    /**
     * Each check runs on a fresh row built with no convertView, so the result does not depend on
     * view recycling. The background is identified by the drawable resource it was created from.
     */
    private static void assertLook(CouponAdapter adapter, int position, String price, int color, int background, int balance) {
        View row = adapter.getView(position, null, null);
        TextView total = (TextView) row.findViewById(R.id.coupon_textView_totalPrice);
        assertEquals(price, total.getText().toString());
        assertEquals(color, total.getCurrentTextColor());
        assertEquals(background, shadowOf(row.findViewById(R.id.coupon_linear_itemRoot).getBackground()).getCreatedFromResId());
        assertEquals(balance, row.findViewById(R.id.coupon_linear_couponBalance).getVisibility());
    }

    // ------------------------------------------------------------------ J24 wallet

    @Test
    public void walletShowsBalanceAndRecordsAndARechargeAnswersUnpaid() {
        String userId = logIn();
        MainActivity main = myTab();
        main.findViewById(R.id.user_linear_myMoney).performClick();
        // The wallet is launched from the intent that the my tab started, and its controller is
        // kept so the screen can be paused and resumed later.
        ActivityController<UserAccountActivity> controller = launch(UserAccountActivity.class, started(main, UserAccountActivity.class));
        UserAccountActivity wallet = controller.get();
        // A fresh user starts with a zero balance and no records, so the list's empty view is
        // visible.
        assertEquals("¥ 0.0", text(wallet, R.id.money_textView_balance));
        ListView records = (ListView) wallet.findViewById(R.id.money_listView_record);
        assertNotNull(records.getEmptyView());
        assertEquals(View.VISIBLE, records.getEmptyView().getVisibility());

        RechargeActivity recharge = open(wallet, R.id.money_button_recharge, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.recharge_editText_money)).setText("50");
        // The first submit leaves an order that is still unpaid, so the screen reports it and
        // stays open.
        recharge.findViewById(R.id.recharge_button_submit).performClick();
        settle();
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());

        // the payment provider confirms; asking again finds it paid
        assertTrue(stubs.server.Server.markPaid(stubs.server.Server.lastOrder(userId)));
        recharge.findViewById(R.id.recharge_button_submit).performClick();
        settle();
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());

        // After resume, the wallet shows the new balance of 50.0 and one record of + 50.0, and the
        // empty view is hidden.
        controller.pause().resume();
        settle();
        assertEquals("¥ 50.0", text(wallet, R.id.money_textView_balance));
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("+ 50.0", text(records.getAdapter().getView(0, null, records), R.id.item_textView_moneyPrice));
        assertEquals(View.GONE, records.getEmptyView().getVisibility());
    }

    // ------------------------------------------------------------------ J25 QR code

    @Test
    public void qrCodeShowsTheImageWithBrightnessRaisedAndRestoredAndRetries() throws Exception {
        logIn();
        MainActivity main = myTab();
        ContentResolver settings = main.getContentResolver();
        // Automatic mode and level 40 are set first, so the test can tell that opening the code
        // screen overrides both and that closing it puts both back.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 40);

        main.findViewById(R.id.user_imageView_codeTwo).performClick();
        ActivityController<UserBarcodeActivity> controller;
        try (AutoCloseable broken = brokenNetwork()) {
            controller = launch(UserBarcodeActivity.class, started(main, UserBarcodeActivity.class));
        }
        UserBarcodeActivity barcode = controller.get();
        // While the screen is shown, brightness is forced to 153 in manual mode, and the window
        // brightness is the same level as a fraction: 153 / 255 = 0.6.
        assertEquals(153, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(153 / 255f, barcode.getWindow().getAttributes().screenBrightness, 0.001f);
        // Because the first load ran with the network broken, the error block is visible and a
        // retry toast is shown.
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_linear_err).getVisibility());
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());

        barcode.findViewById(R.id.failed_button_update).performClick();
        settle();
        assertEquals(View.GONE, barcode.findViewById(R.id.barcode_linear_err).getVisibility());
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_textView_myCode).getVisibility());
        NetworkImageView image = (NetworkImageView) barcode.findViewById(R.id.barcode_imageView_img);
        // The image link is the server's qrcode- path followed by a 500 by 500 resize query.
        assertTrue(image.getImageURL().startsWith(SERVER + "/cdn/img/qrcode-"));
        assertTrue(image.getImageURL().endsWith("?imageView2/1/w/500/h/500"));
        settleImages();
        // the image is the QR code of the user's code that its link names
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = image.getImageURL();
        // The user's code is cut from the link between qrcode- (7 characters, hence + 7) and
        // _500x500. It is then compared with the text ZXing decodes from the bitmap's pixels.
        assertEquals(link.substring(link.indexOf("qrcode-") + 7, link.indexOf("_500x500")), new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        // Destroying the screen restores the earlier level of 40 and automatic mode.
        controller.pause().stop().destroy();
        assertEquals(40, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    // ------------------------------------------------------------------ J29 screens only an intent opens

    @Test
    public void clauseShowsTheBundledTreaty() {
        // The clause screen needs no extras: it loads the bundled treaty page from assets, and its
        // back button finishes it.
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, new Intent()).setup().get();
        assertEquals("file:///android_asset/html/register_treaty.htm",
                shadowOf((WebView) clause.findViewById(R.id.clause_webVeiw_content)).getLastLoadedUrl());
        clause.findViewById(R.id.title_imageButton_back).performClick();
        assertTrue(clause.isFinishing());
    }

    /** The screens added to the first commit's keep their title bar below the translucent status bar, as the others do. */
    @Test
    public void theAddedScreensFitTheStatusBar() {
        for (int layout : new int[] { R.layout.activity_by_coupon, R.layout.activity_chat_new, R.layout.activity_coupon,
                R.layout.activity_guide, R.layout.activity_pay, R.layout.activity_recharge, R.layout.activity_scanning }) {
            // Each layout is inflated with no parent, and only its root's fitsSystemWindows flag
            // is checked.
            assertTrue(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null).getFitsSystemWindows());
        }
    }
}
