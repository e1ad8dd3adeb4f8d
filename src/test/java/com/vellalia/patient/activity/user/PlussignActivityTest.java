/*
 * Drives the extra-slot request screen end to end: it logs in, opens the page of a fully booked
 * doctor whose make button reads as the extra-slot request, picks a date and a note, and submits
 * from the title-bar menu button. The second test starts the screen logged out and checks that
 * submitting detours to LoginSelectActivity without closing. It then logs in and resumes the same
 * controller, so the retry runs with the new login. Dates are compared as text in the yyyy年MM月dd日
 * pattern that format builds.
 */
package com.vellalia.patient.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

/** J10: asking a fully booked doctor for an extra slot. */
public class PlussignActivityTest extends AppTestCase {

    @Test
    public void aFullDoctorsPageAsksForAnExtraSlotOnADayWithinTheNextMonth() {
        logIn();
        DoctorInfoActivity info = open(DoctorInfoActivity.class, new Intent().putExtra("docId", "105"));
        assertEquals("申请加号", text(info, R.id.doctorInfo_textView_make));
        PlussignActivity plus = open(info, R.id.doctorInfo_textView_make, PlussignActivity.class);

        TextView date = (TextView) plus.findViewById(R.id.plus_textView_date);
        date.performClick();
        View input = plus.findViewById(R.id.plus_linear_inputRoot);
        assertEquals(View.VISIBLE, input.getVisibility());
        DatePicker picker = (DatePicker) plus.findViewById(R.id.plus_datePicker_date);
        // Dates outside the allowed range are expected to be clamped: 90 days ahead shows the text
        // of the picker's maximum date, and five days back shows today's.
        setDate(picker, 90);
        assertEquals(format(new Date(picker.getMaxDate())), date.getText().toString());
        setDate(picker, -5);
        assertEquals(format(new Date()), date.getText().toString());
        setDate(picker, 3);
        assertEquals(format(inDays(3).getTime()), date.getText().toString());
        // Confirming the picker hides the input panel again, while the chosen day stays in the
        // date text.
        plus.findViewById(R.id.plus_textView_inputOk).performClick();
        assertEquals(View.GONE, input.getVisibility());

        ((EditText) plus.findViewById(R.id.plus_editText_content)).setText("下午方便");
        plus.findViewById(R.id.title_button_menu).performClick();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(plus.isFinishing());
    }

    @Test
    public void askingNeedsALogin() {
        ActivityController<PlussignActivity> controller = launch(PlussignActivity.class, new Intent().putExtra("docId", "105"));
        PlussignActivity plus = controller.get();
        click(plus, R.id.title_button_menu);
        started(plus, LoginSelectActivity.class);
        assertFalse(plus.isFinishing());

        logIn();
        // Pausing and resuming the same controller lets the activity see the login made after it
        // started, before the second tap.
        controller.pause().resume();
        plus.findViewById(R.id.title_button_menu).performClick();
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    private static void setDate(DatePicker picker, int days) {
        Calendar day = inDays(days);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it is passed
        // unchanged; Calendar.DATE is the day of the month.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(date);
    }
}
