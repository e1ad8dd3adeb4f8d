/*
 * Drives patient bookings end to end against the stub server. A doctor's page or a list row leads
 * to DoctorTimeActivity, where a free slot is picked. From there the flow goes to the patient form
 * or the patient picker, then to PayActivity, and once the order is marked paid, to CaseActivity.
 * Other tests cover the payment countdown, a slot taken by someone else mid-booking, a pending
 * order that must be paid or cancelled first, how slots are grouped and refused, and day paging
 * with the calendar jump. Tests change process-wide state such as the default time zone, the
 * OrderHelper statics and the "user" preferences.
 */
package com.vellalia.patient.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.attach.AddPatientActivity;
import com.vellalia.patient.activity.attach.CaseActivity;
import com.vellalia.patient.activity.user.MyDoctorActivity;
import com.vellalia.patient.entity.DoctorTimeItem;
import com.vellalia.patient.helper.OrderHelper;
import com.vellalia.patient.view.KCalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import stubs.server.Server;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** J9 booking: from a doctor's page or a list row through the time, the patient, the payment and the case. */
public class BookingTest extends AppTestCase {

    /**
     * Slot grids indexed by part of day: 0 morning, 1 afternoon, 2 evening. grid(time, part)
     * indexes straight into this array, so part must be 0 to 2.
     */
    private static final int[] GRIDS = { R.id.time_gridView_morning, R.id.time_gridView_nooning, R.id.time_gridView_evening };

    @Test
    public void aBookingRunsFromTheDoctorsPageToAnUnpaidPaymentAndOnToTheCaseOncePaid() {
        String userId = logIn();
        DoctorInfoActivity info = open(DoctorInfoActivity.class, new Intent().putExtra("docId", "109"));
        assertEquals("预约", text(info, R.id.doctorInfo_textView_make));
        click(info, R.id.doctorInfo_textView_make);
        DoctorTimeActivity time = next(info, DoctorTimeActivity.class);
        // For doctor 109 the goods id passed on to the time screen is expected to be "g109".
        assertEquals("g109", time.getIntent().getStringExtra("goodsId"));
        // pickFreeSlot pages forward until some day has a free slot, then selects it; the menu
        // button confirms the choice.
        pickFreeSlot(time);
        click(time, R.id.title_button_menu);

        AddPatientActivity add = next(time, AddPatientActivity.class);
        // The "makeProcess" action marks the patient form as a step of a booking rather than a
        // plain add.
        assertEquals("makeProcess", add.getIntent().getAction());
        type(add, R.id.addP_editText_name, "张伟");
        type(add, R.id.addP_editText_birthday, "1980年05月06日");
        type(add, R.id.addP_editText_height, "175");
        type(add, R.id.addP_editText_weight, "70");
        type(add, R.id.addP_editText_phone, "13800138000");
        type(add, R.id.addP_editText_allergy, "青霉素");
        ((CheckBox) add.findViewById(R.id.addP_checkeBox_man)).setChecked(true);
        click(add, R.id.title_button_menu);

        PayActivity pay = next(add, PayActivity.class);
        String orderId = pay.getIntent().getStringExtra("orderId");
        // The order id handed to PayActivity must be the one the stub server last recorded for
        // this user.
        assertEquals(Server.lastOrder(userId), orderId);
        assertEquals("就诊人：张伟先生", text(pay, R.id.pay_textView_userName));
        // Either 15 or 14 minutes is accepted, because the clock may tick between creating the
        // order and reading the countdown.
        assertTrue(text(pay, R.id.pay_textView_time).matches("请在 1[45]:\\d\\d 内完成支付"));
        // Paying while the server still has the order unpaid must show the unpaid toast and start
        // nothing.
        click(pay, R.id.pay_button_ali);
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());

        assertTrue(Server.markPaid(orderId));
        // The WeChat button is used this time, so both pay buttons go through the paid-status
        // check.
        click(pay, R.id.pay_button_wx);
        CaseActivity describe = next(pay, CaseActivity.class);
        assertEquals("addCase_order", describe.getIntent().getAction());
        // Once the case screen opens, PayActivity must already be finishing.
        assertTrue(pay.isFinishing());
        type(describe, R.id.case_editText_describe, "头痛三天");
        click(describe, R.id.title_button_menu);
        // Submitting the description asks for confirmation in a dialog; its ok view confirms.
        click(ShadowDialog.getLatestDialog(), R.id.promptS_textView_ok);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(describe.isFinishing());
        assertEquals("预约完成，请准时上线", text(ShadowDialog.getLatestDialog(), R.id.prompt_textView_content));
    }

    @Test
    public void theOrderCountdownShowsTheTimeLeftInAnyTimeZoneAndItsEndStopsPayment() {
        TimeZone zone = TimeZone.getDefault();
        // The zone has a half-hour offset, so a countdown that mixed local and UTC clock fields
        // would show a wrong remaining time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PayActivity pay = open(PayActivity.class, new Intent().putExtra("orderId", "1"));
            // After 5 minutes of idling the main looper, 10:00 or 09:5x must remain, which implies
            // that order "1" opens with about 15 minutes left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            assertTrue(text(pay, R.id.pay_textView_time).matches("请在 (10:00|09:5\\d) 内完成支付"));
            // Five plus eleven is 16 minutes, past the window, so the timeout text replaces the
            // countdown and both pay buttons must be disabled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            assertEquals("您的预约单已超时！", text(pay, R.id.pay_textView_time));
            assertFalse(pay.findViewById(R.id.pay_button_ali).isEnabled());
            assertFalse(pay.findViewById(R.id.pay_button_wx).isEnabled());
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails, or
            // later tests would run in the Kolkata zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTakenSlotSendsThePatientBackAndAChosenPatientIsBooked() {
        String userId = logIn();
        // Two patients give the picker two rows. 刘洋 is added second and is expected at row 1.
        addPatient(userId, "王芳");
        addPatient(userId, "刘洋");
        DoctorTimeActivity time = open(DoctorTimeActivity.class, new Intent().putExtra("docId", "106").putExtra("goodsId", "g106"));
        DoctorTimeItem slot = pickFreeSlot(time);
        click(time, R.id.title_button_menu);
        PatientSelectActivity select = next(time, PatientSelectActivity.class);
        String other = register(newPhone(), "abc123").getString("id");
        // A second account books the very slot chosen above, so confirming in the picker finds it
        // gone.
        book(other, "106", slot.getStart_time(), slot.getEnd_time());
        click(select, R.id.title_button_menu);
        assertEquals("预约时间段不存在,请重新选择", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());

        // The picker was started for a result; handing RESULT_CANCELED back to the time screen
        // stands in for its return, and settle lets the reload finish.
        Intent back = shadowOf(time).getNextStartedActivityForResult().intent;
        shadowOf(time).receiveResult(back, Activity.RESULT_CANCELED, null);
        settle();
        // The slot taken by the other account no longer has status 0, so pickFreeSlot chooses a
        // different one.
        pickFreeSlot(time);
        click(time, R.id.title_button_menu);
        select = next(time, PatientSelectActivity.class);
        ListView patients = (ListView) select.findViewById(R.id.pSelect_listView_patients);
        assertEquals("刘洋", text(row(patients, 1), R.id.item_textView_patitenName));
        row(patients, 1).performClick();
        click(select, R.id.title_button_menu);
        PayActivity pay = next(select, PayActivity.class);
        assertEquals("就诊人：刘洋先生", text(pay, R.id.pay_textView_userName));
    }

    @Test
    public void aPendingOrderIsPaidOrCancelledBeforeANewBooking() {
        String userId = logIn();
        // Leaves an unpaid order for this user, whose id the repeat prompt must carry on to
        // PayActivity.
        String orderId = book(userId);

        DoctorListActivity list = open(DoctorListActivity.class, new Intent("search").putExtra("keys", "王建国"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.doctors_listView_list)).getRefreshableView();
        clickRowBook(rows);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.dialog_msg_makeRepeat), text(prompt, R.id.promptS_textView_content));
        // Confirming the repeat prompt reopens payment with action "update" for the existing order
        // rather than starting a new booking.
        click(prompt, R.id.promptS_textView_ok);
        Intent pay = started(list, PayActivity.class);
        assertEquals("update", pay.getAction());
        assertEquals(orderId, pay.getStringExtra("orderId"));

        // A booking left unpaid earlier is not carried into the next one from the "my doctors" rows.
        OrderHelper.ORDER_ID_ONLY = orderId;
        OrderHelper.ORDER_USER_NAME = "张伟";
        // Marks doctor 101 for this user so MyDoctorActivity has a row to book from, the same id
        // the final assertion expects.
        call("aggregator/poke", "userId=" + userId + "&docId=101&flag=true");
        MyDoctorActivity mine = open(MyDoctorActivity.class, new Intent());
        rows = ((PullToRefreshListView) mine.findViewById(R.id.mydoctor_listView)).getRefreshableView();
        clickRowBook(rows);
        // The "dis" choice cancels the pending order; the success toast and both OrderHelper
        // statics being null are what is checked.
        click(ShadowDialog.getLatestDialog(), R.id.promptS_textView_dis);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertNull(OrderHelper.ORDER_ID_ONLY);
        assertNull(OrderHelper.ORDER_USER_NAME);
        // With no pending order left, the same tap now goes straight to the time screen for doctor
        // 101.
        clickRowBook(rows);
        assertEquals("101", next(mine, DoctorTimeActivity.class).getIntent().getStringExtra("docId"));
    }

    @Test
    public void aRefusedPendingOrderCheckLeavesTheBookButtonForAnotherTry() {
        // the saved login is of an account that the server does not know
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "0").commit();
        DoctorInfoActivity info = open(DoctorInfoActivity.class, new Intent().putExtra("docId", "109"));
        click(info, R.id.doctorInfo_textView_make);
        // The failed pending-order check shows the retry toast instead of moving on, and the book
        // button must be enabled again.
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(info.findViewById(R.id.doctorInfo_textView_make).isEnabled());
    }

    @Test
    public void aTakenSlotTappedAfterAChoiceLeavesTheChoiceShownOnTheDay() {
        logIn();
        // 112 works tomorrow at 09:00, 10:00 (morning) and 14:00; another patient has 10:00
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inDays(1).getTime());
        book(register(newPhone(), "abc123").getString("id"), "112", tomorrow + " 10:00", tomorrow + " 10:20");
        DoctorTimeActivity time = open(DoctorTimeActivity.class, new Intent().putExtra("docId", "112").putExtra("goodsId", "g112"));
        AdapterView<?> morning = grid(time, 0);
        // Position 0 is 09:00, which is free, so it becomes the choice; position 1 is 10:00,
        // booked above, so tapping it must not replace the choice.
        morning.performItemClick(null, 0, 0);
        morning.performItemClick(null, 1, 1);
        // Paging forward and back rebuilds the day's grid, so the chosen look must come from the
        // stored choice rather than from the old cell views.
        click(time, R.id.time_textView_next);
        click(time, R.id.time_textView_before);
        View chosen = morning.getAdapter().getView(0, null, morning).findViewById(R.id.item_linear_docTime);
        // A chosen cell is expected to carry a background other than a plain ColorDrawable.
        assertFalse(chosen.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void slotsSplitIntoMorningAfternoonAndEveningAndOnesLessThanTwoHoursAheadAreRefused() {
        logIn();
        DoctorTimeActivity time = open(DoctorTimeActivity.class, new Intent().putExtra("docId", "101").putExtra("goodsId", "g101"));
        assertEquals(3, grid(time, 0).getCount()); // 09:00 09:30 10:00
        assertEquals(2, grid(time, 1).getCount()); // 14:00 14:30
        assertEquals(1, grid(time, 2).getCount()); // 19:00

        time = open(DoctorTimeActivity.class, new Intent().putExtra("docId", "113").putExtra("goodsId", "g113"));
        // Doctor 113 has slots only in the evening group, so the morning and afternoon sections
        // are hidden.
        assertEquals(View.GONE, time.findViewById(R.id.time_relative_morning).getVisibility());
        assertEquals(View.GONE, time.findViewById(R.id.time_relative_nooning).getVisibility());
        AdapterView<?> evening = grid(time, 2);
        assertEquals(4, evening.getCount());
        DoctorTimeItem oneAm = (DoctorTimeItem) evening.getItemAtPosition(0);
        // A 01:00 slot lands in the evening grid, at its first position.
        assertTrue(oneAm.getStart_time().endsWith(" 01:00"));
        // This slot is too close to now (or already past), so tapping it is refused with the
        // expired toast and nothing is chosen.
        evening.performItemClick(null, 0, 0);
        assertEquals("该时间已过期", ShadowToast.getTextOfLatestToast());
        // Confirming with no slot chosen shows the "choose a time" toast and starts no activity.
        click(time, R.id.title_button_menu);
        assertEquals("请选择时间段", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(time).getNextStartedActivity());
    }

    @Test
    public void daysPageOneAtATimeAndTheCalendarJumpsToADay() {
        logIn();
        DoctorTimeActivity time = open(DoctorTimeActivity.class, new Intent().putExtra("docId", "101").putExtra("goodsId", "g101"));
        // 101 works on days 0 1 2 3 5 6 8 10 from today
        assertEquals(day(0), text(time, R.id.time_textView_date));
        // Day 0 is the first day shown, so the before button starts disabled.
        assertFalse(time.findViewById(R.id.time_textView_before).isEnabled());
        click(time, R.id.time_textView_next);
        assertEquals(day(1), text(time, R.id.time_textView_date));
        click(time, R.id.time_textView_before);
        assertEquals(day(0), text(time, R.id.time_textView_date));

        click(time, R.id.time_linear_dateRoot);
        // The date row starts DoctorDateActivity for a result. The test then opens that activity
        // itself with the same intent and forwards its result back by hand.
        Intent calendar = shadowOf(time).getNextStartedActivityForResult().intent;
        DoctorDateActivity date = open(DoctorDateActivity.class, calendar);
        tapDay(date, 10);
        assertTrue(date.isFinishing());
        shadowOf(time).receiveResult(calendar, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        assertEquals(day(10), text(time, R.id.time_textView_date));
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes the string
        // starting with Sunday. For example, Wednesday is 4 and gives index 3, "三".
        assertEquals("周" + "日一二三四五六".charAt(inDays(10).get(Calendar.DAY_OF_WEEK) - 1), text(time, R.id.time_textView_week));
        // Day 10 is doctor 101's last working day, so next must be disabled and before enabled.
        assertFalse(time.findViewById(R.id.time_textView_next).isEnabled());
        assertTrue(time.findViewById(R.id.time_textView_before).isEnabled());
    }

    @Test
    public void theCalendarKeepsTheMonthScrolledToWhenTheScreenTurns() {
        ActivityController<DoctorDateActivity> date = launch(DoctorDateActivity.class, new Intent().putExtra("docId", "101"));
        // The months only exist as children once measured and laid out. At 1100 high, a scroll of
        // 2500 moves a later month to the top.
        RecyclerView months = months(date.get(), 1100);
        months.scrollBy(0, 2500);
        String shown = text(months.getChildAt(0), R.id.docDate_textView_date);
        date.recreate();
        settle();
        // The recreated activity has a new, unmeasured RecyclerView, so it is laid out again at
        // the same size before the top month is compared.
        months = months(date.get(), 1100);
        assertEquals(shown, text(months.getChildAt(0), R.id.docDate_textView_date));
    }

    // ------------------------------------------------------------------ helpers

    private static AdapterView<?> grid(DoctorTimeActivity time, int part) {
        return (AdapterView<?>) time.findViewById(GRIDS[part]);
    }

    /** Selects the first free slot more than three hours ahead, paging through the days; returns it. */
    private static DoctorTimeItem pickFreeSlot(DoctorTimeActivity time) {
        // Looks at most 14 days ahead. Each day without a match clicks next, so the screen is left
        // on the day of the returned slot.
        for (int day = 0; day < 14; day++) {
            for (int part = 0; part < 3; part++) {
                AdapterView<?> grid = grid(time, part);
                for (int i = 0; i < grid.getCount(); i++) {
                    DoctorTimeItem slot = (DoctorTimeItem) grid.getItemAtPosition(i);
                    // Status 0 is taken as free. The three-hour margin is strict and keeps well
                    // clear of the two-hour refusal: at 10:00 a 13:00 slot is skipped and 13:30 is
                    // taken.
                    if (slot.getStatus() == 0 && start(slot) > System.currentTimeMillis() + 3 * 3600 * 1000L) {
                        // performItemClick gets the position as both position and id, with no
                        // view, the same as the other tests' taps.
                        grid.performItemClick(null, i, i);
                        return slot;
                    }
                }
            }
            click(time, R.id.time_textView_next);
        }
        throw new AssertionError("no free slot");
    }

    private static long start(DoctorTimeItem slot) {
        try {
            // Parsed in the default time zone, like the comparison with System.currentTimeMillis.
            // A malformed time fails the test instead of returning a value.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(slot.getStart_time()).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clickRowBook(ListView rows) {
        row(rows, 0).findViewById(R.id.item_button_make).performClick();
        // settle lets the pending-order check that the tap starts finish before the caller looks
        // for a dialog or an activity.
        settle();
    }

    private static String day(int days) {
        Calendar day = inDays(days);
        // Calendar months are 0-based, hence the +1. The result has no zero padding: day 5 of
        // March gives "3月5日".
        return (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DATE) + "日";
    }

    /** DoctorDateActivity's months, laid out on a screen 720 wide and the given height. */
    private static RecyclerView months(DoctorDateActivity date, int height) {
        RecyclerView months = (RecyclerView) date.findViewById(R.id.docDate_recycler_date);
        // Exact specs force this size whatever the test screen is, so the laid-out children and
        // their positions are fixed.
        months.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        months.layout(0, 0, 720, height);
        return months;
    }

    /** Taps the day that lies the given number of days from today in DoctorDateActivity's months. */
    private static void tapDay(DoctorDateActivity date, int days) {
        Calendar day = inDays(days);
        Calendar now = Calendar.getInstance();
        // Children are assumed to start at the current month, so the index is the month distance.
        // For example, from December to January of the next year it is 12 + 0 - 11 = 1.
        int month = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        // 4000 high lays out enough months for the child at that index to exist.
        RecyclerView months = months(date, 4000);
        KCalendar calendar = (KCalendar) months.getChildAt(month).findViewById(R.id.docDate_calendar_date);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DATE, 1);
        // Number of blank cells before day 1 in a grid whose first column is Sunday; a month
        // starting on Friday gives 6 - 1 = 5.
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int cell = offset + day.get(Calendar.DATE) - 1;
        // The week row count is the ceiling of (offset + days in month) / 7. With offset 5 and 31
        // days, (5 + 31 + 6) / 7 = 6 rows.
        int rows = (offset + day.getActualMaximum(Calendar.DATE) + 6) / 7;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
        // The touch point is the centre of the cell. With offset 5, day 10 is cell 14, which is
        // column 0 of row 2.
        float y = (cell / 7 + 0.5f) * calendar.getHeight() / rows;
        // Only an ACTION_UP is sent at that point, so the tap relies on KCalendar acting on the up
        // event alone.
        calendar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
