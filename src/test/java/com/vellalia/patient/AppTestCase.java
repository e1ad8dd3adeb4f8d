/*
 * Base class for the app tests. The runner starts the test server before Robolectric, and each
 * test begins with a fresh image loader. Setup helpers (register, logIn, book, addPatient) post
 * forms straight to the server through call. Screen helpers launch activities through Robolectric
 * and then settle, which sleeps and drains the main looper so that Volley's answers, delivered
 * there, take effect. A test typically logs in, opens screens, taps, and asserts on views or
 * toasts.
 */
package com.vellalia.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.adapter.DoctorListAdapter;
import com.vellalia.patient.volly.VolleyHepler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The tests' common ground: the stand-in server (one per JVM), a phone-sized screen, waiting for the
 * server's answers, a registered, logged-in user for the jobs behind the login gate, and the user's
 * moves (open a screen, tap, type, pull) that the tests share.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    /**
     * Base URL of the server, read from the system property vellalia.server; call prefixes every
     * api path with it.
     */
    protected static final String SERVER = System.getProperty("vellalia.server");
    /**
     * The counter is seeded from the clock, so phone numbers differ between JVM runs as well as
     * within one.
     */
    private static int phones = (int) (System.nanoTime() % 1000000);

    /**
     * Each test is a new run of the app, as a new process would be: Volley's image loader, a static
     * singleton, would otherwise keep the last test's pending delivery and deliver no more images.
     */
    @Before
    public void newImageLoader() throws Exception {
        // Reflection clears the private static instance, so the next VolleyHepler.getInstance()
        // builds a new loader and queue.
        Field instance = VolleyHepler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the server's answers arrive and the main looper run what they start. */
    protected static void settle() {
        // Fifteen rounds of 60 ms give about 0.9 s. Each sleep lets Volley's background threads
        // finish a network call and post its delivery, and each idle() then runs what was posted
        // to the main looper.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the server's answers and the image loader's batched, delayed deliveries arrive. */
    protected static void settleImages() {
        for (int i = 0; i < 2; i++) {
            settle();
            // idleFor moves the main looper's clock forward by 200 ms and runs posted work that
            // falls due in that time; plain idle() would leave that work waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** A new phone number that no user has yet. */
    protected static String newPhone() {
        // The counter is taken modulo 10^8 and padded to eight digits, always giving an 11-digit
        // number; e.g. counter 123456 gives "13900123456" and the next call gives "13900123457".
        return "139" + String.format("%08d", phones++ % 100000000);
    }

    /** Registers a user at the server (captcha from its SMS gateway) and returns its answer ({id, phone}). */
    protected static JSONObject register(String phone, String password) {
        // The captcha must be requested first so that Server.lastCaptcha has one to return for
        // this phone.
        call("login/sendSMSCaptcha", "phone=" + phone);
        String captcha = stubs.server.Server.lastCaptcha(phone);
        return JSONObject.parseObject(call("login/regist",
                "phone=" + phone + "&password=" + password + "&captcha=" + captcha));
    }

    /** Registers a user and logs the app in as it, as LoginActivity does; returns the user id. */
    protected static String logIn() {
        String phone = newPhone();
        String userId = register(phone, "abc123").getString("id");
        // commit() writes synchronously, so screens opened right after this see the user as logged
        // in.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("userId", userId).putString("userPhone", phone).commit();
        return userId;
    }

    /** A POST of a form to the server's api (e.g. "login/login"), as the app sends it; returns the body. */
    protected static String call(String api, String form) {
        try {
            // Every api path becomes SERVER + "/vellalia/api/" + api + ".ap"; e.g. "login/login"
            // posts to .../vellalia/api/login/login.ap.
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/vellalia/api/" + api + ".ap").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                // getInputStream throws on an HTTP error status, which surfaces as the
                // RuntimeException below.
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so setup code needs no throws clause and the test
            // fails at once.
            throw new RuntimeException(e);
        }
    }

    /**
     * URL-encodes a form value as UTF-8, which the Chinese names and the spaces and colons in
     * times need before they go into a form string.
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Setup: the user books a doctor's slot at the server (goods "g" + docId, a new patient); returns the order id. */
    protected static String book(String userId, String docId, String start, String end) {
        // The goods id is "g" followed by the doctor id; e.g. docId 101 books goods g101 for a new
        // patient, and the answer must carry code 0.
        JSONObject answer = JSONObject.parseObject(call("order/firstStep", "userId=" + userId + "&goodsId=g" + docId
                + "&startTime=" + encode(start) + "&endTime=" + encode(end)
                + "&name=" + encode("张三") + "&sex=1&birth=1980-01-01&height=170&weight=60"));
        assertEquals(0, answer.getIntValue("code"));
        return answer.getString("orderId");
    }

    /** Setup: the user books doctor 101's next free slot at the server, unpaid; returns the order id. */
    protected static String book(String userId) {
        DateTimeFormatter minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        // Walks the plan day by day and segment by segment and takes the first slot with status 0
        // that starts more than five minutes from now, so the booking is never for a past or
        // imminent time.
        for (Object day : JSONObject.parseObject(call("plan/plan", "docId=101")).getJSONArray("plan")) {
            for (Object o : ((JSONObject) day).getJSONArray("segments")) {
                JSONObject s = (JSONObject) o;
                if (s.getIntValue("status") == 0
                        && LocalDateTime.parse(s.getString("start_time"), minute).isAfter(LocalDateTime.now().plusMinutes(5))) {
                    return book(userId, "101", s.getString("start_time"), s.getString("end_time"));
                }
            }
        }
        throw new AssertionError("no free slot");
    }

    /** Setup: adds a patient (a man) to the user's records at the server; returns its id. */
    protected static String addPatient(String userId, String name) {
        // Saves the patient, then reads the user's patient list back and takes its last entry,
        // relying on the new patient being listed last.
        call("center/changePatient", "userId=" + userId + "&name=" + encode(name)
                + "&sex=1&phone=13800000000&birth=1980-01-01&height=170&weight=60&allergies=" + encode("无"));
        JSONArray list = JSONObject.parseObject(call("center/myCaseHistory", "userId=" + userId)).getJSONArray("patient");
        return list.getJSONObject(list.size() - 1).getString("id");
    }

    /** While open, the app's requests fail as on a broken network: they go to a proxy that hangs up. */
    protected static AutoCloseable brokenNetwork() throws IOException {
        final ProxySelector before = ProxySelector.getDefault();
        // Port 0 lets the system pick a free port, and the socket binds only to loopback.
        final ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            // Each connection is accepted and closed at once, so every proxied request sees the
            // connection drop; once the socket is closed, accept fails and the loop ends.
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
        // Replaces the JVM-wide default selector, so every URL connection that consults it, the
        // app's and call's alike, goes to the hanging-up proxy until the returned closer runs.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, hangUp.getLocalSocketAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Closing restores the previous selector before it closes the socket, so no new request is
        // routed to a closed proxy; use it in try-with-resources.
        return () -> {
            ProxySelector.setDefault(before);
            hangUp.close();
        };
    }

    // ------------------------------------------------------------------ screens

    /** Starts a screen as Android does and lets the server's answers to its start arrive. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the screen's start-up
        // requests are already queued when settle runs.
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        settle();
        return started;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** The intent of the screen last started from an activity, which must be the given one. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity consumes the intent, so a second call sees the activity started
        // after it; if none was started it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that the activity started last, opened as Android opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    /** Taps a view and opens the screen that the tap starts (at once or on the server's answer). */
    protected static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        assertTrue(from.findViewById(viewId).performClick());
        // A screen started straight from the click is already recorded; only when none is does
        // this wait for a server answer to start one. peek leaves the intent for next to take.
        if (shadowOf(from).peekNextStartedActivity() == null) {
            settle();
        }
        return next(from, type);
    }

    /** The app as its launcher starts it, with the server's answers in. */
    protected static MainActivity home() {
        return open(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** The app's start with the "my" tab shown. */
    protected static MainActivity myTab() {
        MainActivity main = home();
        // The radio button switches tabs, and settle lets the tab's requests come back.
        main.findViewById(R.id.main_radioButton_userPage).performClick();
        settle();
        return main;
    }

    // ------------------------------------------------------------------ the user's moves

    /** Taps a view and lets the server answer. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the text directly with no key events, so text watchers run but key listeners do not.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void pressBack(Activity activity) {
        // Both down and up are sent because an activity handles back on the key's release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A list row as the list shows it (past the list's own headers). */
    protected static View row(ListView list, int position) {
        // The header count is added because the list's adapter includes its headers; e.g. with one
        // header, row 0 is adapter position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** Taps a row of a list. */
    protected static void tap(ListView list, int position) {
        // The position here is an adapter position with headers included, unlike in row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** A finger's pull on a pull-to-refresh view: down from its top, or up from its bottom (a list is first scrolled there). */
    protected static void pull(View view, boolean down) {
        if (view instanceof PullToRefreshListView) {
            ListView list = ((PullToRefreshListView) view).getRefreshableView();
            // Selecting a row near one end scrolls the list to that end, where the pull view
            // accepts the pull; the 100 ms lets the scroll take effect.
            list.setSelection(down ? 1 : list.getCount() - 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        long t = SystemClock.uptimeMillis();
        // Starts 10 px inside the edge and moves 60 px per step; 15 steps cover 900 px, e.g. from
        // y=10 down to y=910, or up by the same amount from height - 10.
        float x = view.getWidth() / 2f, y = down ? 10 : view.getHeight() - 10, step = down ? 60 : -60;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 15; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 15 * step, 0));
    }

    /** A touch on a letter bar at the middle of its letter (from "#ABC...Z"). */
    protected static void touchLetter(LinearLayout bar, char letter, int action) {
        // The letter's index in "#ABC...Z" is also its child index in the bar, and the touch
        // assumes children of equal height; e.g. 'B' is index 2, so with 40 px rows the touch
        // lands at y = 2 * 40 + 20 = 100.
        int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter);
        float height = bar.getChildAt(index).getHeight();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, height * index + height / 2, 0));
    }

    /** The doctor rows of a DoctorListActivity or SearchDocsActivity. */
    protected static DoctorListAdapter doctors(Activity list) {
        View view = list.findViewById(R.id.doctors_listView_list);
        // Looks up either screen's list id; the adapter is unwrapped from the
        // HeaderViewListAdapter that ListView puts around it when it has headers or footers.
        ListView rows = ((PullToRefreshListView) (view != null ? view : list.findViewById(R.id.hosDoc_listView_list))).getRefreshableView();
        return (DoctorListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
    }

    /** Pulls a doctor list up to its second, last page and past it ("no more"), then down to its first page again. */
    protected static void pageThrough(Activity list, View view, int all) {
        // Assumes pages of ten. One pull up loads the second and last page to reach all rows, a
        // second pull adds none and shows the no-more toast, and a pull down reloads only the
        // first page.
        assertEquals(10, doctors(list).getCount());
        pull(view, false);
        settle();
        assertEquals(all, doctors(list).getCount());
        pull(view, false);
        settle();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(all, doctors(list).getCount());
        pull(view, true);
        settle();
        assertEquals(10, doctors(list).getCount());
    }

    /** The day that lies the given number of days from today. */
    protected static Calendar inDays(int days) {
        // Calendar.add rolls over months and years; e.g. three days from 30 January is 2 February.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }
}
