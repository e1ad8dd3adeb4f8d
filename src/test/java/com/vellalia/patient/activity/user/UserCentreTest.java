package com.vellalia.patient.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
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

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The user centre from the "my" tab: J18 doctors, J19 bookings, J23 coupons, J24 wallet, J25 QR code, and the
 * intent-only ClauseActivity and SelectLocActivity (J29). Its static helpers serve the other user-centre tests.
 */
public class UserCentreTest extends AppTestCase {

    /** The app's start with the "my" tab shown. */
    public static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radioButton_userPage).performClick();
        return main;
    }

    /** Taps a view and creates the screen that the tap starts (at once or on the server's answer). */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        return open(from, from.findViewById(viewId), screen);
    }

    public static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
        assertTrue(view.performClick());
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            settle();
            intent = started(from, screen);
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the screen last started from an activity, which must be the given one. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A list row as the list shows it (past the list's own headers). */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static int rows(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user's pull-down gesture on a pull-to-refresh view. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y <= 1000; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        settle();
    }

    /** While open, the app's requests fail as on a broken network: they go to a proxy that hangs up. */
    public static AutoCloseable brokenNetwork() throws IOException {
        final ProxySelector before = ProxySelector.getDefault();
        final ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!hangUp.isClosed()) {
                try {
                    hangUp.accept().close();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, hangUp.getLocalSocketAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return () -> {
            ProxySelector.setDefault(before);
            hangUp.close();
        };
    }

    /** Books the next free slot of doctor 101 at the server; paid as the payment provider confirms. */
    private static String book(String userId, boolean paid) {
        DateTimeFormatter minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        JSONArray plan = JSONObject.parseObject(call("plan/plan", "docId=101")).getJSONArray("plan");
        for (int i = 0; i < plan.size(); i++) {
            JSONArray segments = plan.getJSONObject(i).getJSONArray("segments");
            for (int j = 0; j < segments.size(); j++) {
                JSONObject s = segments.getJSONObject(j);
                if (s.getIntValue("status") == 0
                        && LocalDateTime.parse(s.getString("start_time"), minute).isAfter(LocalDateTime.now().plusMinutes(5))) {
                    String orderId = JSONObject.parseObject(call("order/firstStep", "userId=" + userId + "&goodsId=g101&startTime="
                            + encode(s.getString("start_time")) + "&endTime=" + encode(s.getString("end_time"))
                            + "&name=" + encode("张三") + "&sex=1&birth=1980-01-01&height=170&weight=60")).getString("orderId");
                    assertTrue(!paid || stubs.server.Server.markPaid(orderId));
                    return orderId;
                }
            }
        }
        throw new AssertionError("no free slot");
    }

    // ------------------------------------------------------------------ J18 my doctors

    @Test
    public void myDoctorsShowFailedEmptyAndFollowedDoctorsWhoseRowsBookOrAskOrOpen() throws Exception {
        String userId = logIn();
        MyDoctorActivity doctors;
        try (AutoCloseable broken = brokenNetwork()) {
            doctors = open(myTab(), R.id.user_textView_myDoctor, MyDoctorActivity.class);
            settle();
        }
        PullToRefreshListView pull = (PullToRefreshListView) doctors.findViewById(R.id.mydoctor_listView);
        View failed = pull.getRefreshableView().getEmptyView();
        failed.findViewById(R.id.failed_button_update).performClick();
        settle();
        assertEquals(0, rows(pull));
        assertNull(pull.getRefreshableView().getEmptyView().findViewById(R.id.failed_button_update));

        call("aggregator/poke", "userId=" + userId + "&docId=101&flag=true");
        call("aggregator/poke", "userId=" + userId + "&docId=105&flag=true");
        pullDown(pull);
        View first = row(pull.getRefreshableView(), 0), full = row(pull.getRefreshableView(), 1);
        assertEquals("王建国", text(first, R.id.item_textView_name));
        assertEquals("预约", text(first, R.id.item_button_make));
        assertEquals("申请加号", text(full, R.id.item_button_make));
        full.findViewById(R.id.item_button_make).performClick();
        assertEquals("105", started(doctors, PlussignActivity.class).getStringExtra("docId"));
        first.findViewById(R.id.item_button_make).performClick();
        settle();
        Intent time = started(doctors, DoctorTimeActivity.class);
        assertEquals("101", time.getStringExtra("docId"));
        assertEquals("g101", time.getStringExtra("goodsId"));
        first.performClick();
        assertEquals("101", started(doctors, DoctorInfoActivity.class).getStringExtra("docId"));
    }

    // ------------------------------------------------------------------ J19 my bookings

    @Test
    public void myBookingsShowCurrentAndHistoryOrdersWithTheirButtons() throws Exception {
        String userId = logIn();
        String unpaid = book(userId, false), paid = book(userId, true), cancelled = book(userId, false);
        call("order/cancel", "orderId=" + cancelled);
        BookingActivity booking;
        try (AutoCloseable broken = brokenNetwork()) {
            booking = open(myTab(), R.id.user_linear_myMake, BookingActivity.class);
            settle();
        }
        PullToRefreshListView current = (PullToRefreshListView) booking.frgMy.getView().findViewById(R.id.booking_list);
        current.getRefreshableView().getEmptyView().findViewById(R.id.failed_button_update).performClick();
        settle();
        assertEquals(2, rows(current));
        View toPay = row(current.getRefreshableView(), 0), done = row(current.getRefreshableView(), 1);
        assertEquals(View.VISIBLE, toPay.findViewById(R.id.booking_yet).getVisibility());
        assertEquals(View.GONE, toPay.findViewById(R.id.booking_already).getVisibility());
        toPay.findViewById(R.id.booking_pay).performClick();
        Intent pay = started(booking, PayActivity.class);
        assertEquals("update", pay.getAction());
        assertEquals(unpaid, pay.getStringExtra("orderId"));
        assertEquals(View.GONE, done.findViewById(R.id.booking_yet).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.booking_already).getVisibility());
        done.findViewById(R.id.booking_case).performClick();
        Intent caseIntent = started(booking, CaseActivity.class);
        assertEquals("updateCase_order", caseIntent.getAction());
        assertEquals(paid, caseIntent.getStringExtra("orderId"));
        assertNotNull(caseIntent.getStringExtra("medicalRecordId"));

        booking.findViewById(R.id.booking_tab_history).performClick();
        assertEquals(1, booking.viewPager.getCurrentItem());
        PullToRefreshListView history = (PullToRefreshListView) booking.frgHistory.getView().findViewById(R.id.booking_list);
        assertNotNull(history.getRefreshableView().getEmptyView().findViewById(R.id.failed_button_update));
        // pull down: the history, with the unpaid order cancelled meanwhile
        call("order/cancel", "orderId=" + unpaid);
        pullDown(history);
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
        settle();
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listView_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("次卡", text(row(list, 1), R.id.coupon_textView_totalPrice));

        EditText code = (EditText) coupons.findViewById(R.id.coupon_editText_code);
        View activate = coupons.findViewById(R.id.coupon_button_activate);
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
        assertEquals("", code.getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("8.0折", text(row(list, 1), R.id.coupon_textView_totalPrice));
        code.setText("OFF80");
        activate.performClick();
        settle();
        assertEquals("优惠券已使用", ShadowToast.getTextOfLatestToast());
    }

    /** CouponAdapter: each type's look; used and expired coupons grey, expired over used. */
    @Test
    public void couponLooks() {
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        List<Coupon> list = new ArrayList<Coupon>();
        CouponAdapter adapter = new CouponAdapter(activity, list);
        Date future = new Date(System.currentTimeMillis() + 86400000L), past = new Date(System.currentTimeMillis() - 1000);
        list.add(coupon(1, null, 1, null, null, future));
        list.add(coupon(1, "王建国", 1, null, null, future));
        list.add(coupon(2, null, 1, "50", "30.5", future));
        list.add(coupon(3, null, 1, "0.85", null, future));
        list.add(coupon(3, null, 0, "0.85", null, future));
        list.add(coupon(2, null, 0, "50", "0", past));
        int blue = activity.getResources().getColor(R.color.bg_blue), red = activity.getResources().getColor(R.color.tv_red_fa715f),
                grey = activity.getResources().getColor(R.color.coupon_text_grey_9c9c9c);

        adapter.updateListData(true);
        assertTrue(adapter.getView(0, null, null).findViewById(R.id.item_linear_coupon1).getLayoutParams().height > 0);
        assertLook(adapter, 1, "免单", blue, R.drawable.ic_coupon_bg_blue, View.GONE);
        assertLook(adapter, 2, "次卡", red, R.drawable.ic_coupon_bg_red, View.VISIBLE);
        assertEquals("预约王建国医生", text(adapter.getView(2, null, null), R.id.coupon_textView_balancePrompt));
        assertLook(adapter, 3, "50.0", red, R.drawable.ic_coupon_bg_red, View.VISIBLE);
        assertEquals("30.5", text(adapter.getView(3, null, null), R.id.coupon_textView_balance));
        assertLook(adapter, 4, "8.5折", blue, R.drawable.ic_coupon_bg_blue, View.GONE);
        assertLook(adapter, 5, "8.5折", grey, R.drawable.ic_coupon_bg_used, View.GONE);
        assertLook(adapter, 6, "50.0", grey, R.drawable.ic_coupon_bg_over, View.VISIBLE);
        assertTrue(text(adapter.getView(1, null, null), R.id.coupon_textView_endTime).startsWith("有效期至："));

        list.clear();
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
        ActivityController<UserAccountActivity> controller = Robolectric.buildActivity(UserAccountActivity.class,
                started(main, UserAccountActivity.class)).setup();
        UserAccountActivity wallet = controller.get();
        settle();
        assertEquals("¥ 0.0", text(wallet.getWindow().getDecorView(), R.id.money_textView_balance));
        ListView records = (ListView) wallet.findViewById(R.id.money_listView_record);
        assertNotNull(records.getEmptyView());
        assertEquals(View.VISIBLE, records.getEmptyView().getVisibility());

        RechargeActivity recharge = open(wallet, R.id.money_button_recharge, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.recharge_editText_money)).setText("50");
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

        controller.pause().resume();
        settle();
        assertEquals("¥ 50.0", text(wallet.getWindow().getDecorView(), R.id.money_textView_balance));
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
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 40);

        main.findViewById(R.id.user_imageView_codeTwo).performClick();
        ActivityController<UserBarcodeActivity> controller;
        try (AutoCloseable broken = brokenNetwork()) {
            controller = Robolectric.buildActivity(UserBarcodeActivity.class, started(main, UserBarcodeActivity.class)).setup();
            settle();
        }
        UserBarcodeActivity barcode = controller.get();
        assertEquals(153, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(153 / 255f, barcode.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_linear_err).getVisibility());
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());

        barcode.findViewById(R.id.failed_button_update).performClick();
        settle();
        assertEquals(View.GONE, barcode.findViewById(R.id.barcode_linear_err).getVisibility());
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_textView_myCode).getVisibility());
        NetworkImageView image = (NetworkImageView) barcode.findViewById(R.id.barcode_imageView_img);
        assertTrue(image.getImageURL().startsWith(SERVER + "/cdn/img/qrcode-"));
        assertTrue(image.getImageURL().endsWith("?imageView2/1/w/500/h/500"));
        settle();
        assertNotNull(image.getDrawable());

        controller.pause().stop().destroy();
        assertEquals(40, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    // ------------------------------------------------------------------ J29 screens only an intent opens

    @Test
    public void clauseShowsTheBundledTreatyAndTheCountryPickerAnswersItsChoice() {
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, new Intent()).setup().get();
        assertEquals("file:///android_asset/html/register_treaty.htm",
                shadowOf((WebView) clause.findViewById(R.id.clause_webVeiw_content)).getLastLoadedUrl());
        clause.findViewById(R.id.title_imageButton_back).performClick();
        assertTrue(clause.isFinishing());

        SelectLocActivity loc = Robolectric.buildActivity(SelectLocActivity.class, new Intent()).setup().get();
        ListView list = (ListView) loc.findViewById(R.id.loc_listView_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());
        assertEquals("澳大利亚", shadowOf(loc).getResultIntent().getStringExtra("country"));
        assertEquals("+61", shadowOf(loc).getResultIntent().getStringExtra("code"));
        assertTrue(loc.isFinishing());
    }
}
