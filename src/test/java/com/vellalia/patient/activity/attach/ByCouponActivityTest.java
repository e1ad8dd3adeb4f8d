/*
 * Walks a doctor's card purchase from start to finish. A long press on the doctor page first leads
 * to login; after logging in and resuming, the card list opens with the doctor's two cards. Buying
 * requires a checked card and reports an unpaid order until the server marks the user's last order
 * paid. Only then does the screen finish.
 */
package com.vellalia.patient.activity.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.activity.user.LoginSelectActivity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import stubs.server.Server;

/** J11: a doctor's goods cards, from a long press on his page. */
public class ByCouponActivityTest extends AppTestCase {

    @Test
    public void aLongPressListsTheDoctorsCardsAfterLoginAndABoughtCardStaysUnpaidUntilPaid() {
        ActivityController<DoctorInfoActivity> controller = launch(DoctorInfoActivity.class, new Intent().putExtra("docId", "101"));
        DoctorInfoActivity info = controller.get();
        info.findViewById(R.id.doctorInfo_linear_info).performLongClick();
        settle();
        started(info, LoginSelectActivity.class);

        String userId = logIn();
        // Pausing and resuming play the return from login; only after it does the page start the
        // cards screen, which next then opens.
        controller.pause().resume();
        settle();
        ByCouponActivity cards = next(info, ByCouponActivity.class);
        ListView goods = (ListView) cards.findViewById(R.id.byCoupon_listView_goods);
        assertEquals(2, goods.getAdapter().getCount());
        // Row 1 is the second card. getView builds a new row view, so the later checked state is
        // read through row instead.
        View fiveVisits = goods.getAdapter().getView(1, null, goods);
        assertEquals("5次视频问诊卡", text(fiveVisits, R.id.docCard_textView_title));

        View buy = cards.findViewById(R.id.byCoupon_button_buy);
        buy.performClick();
        assertEquals("请选择医生卡", ShadowToast.getTextOfLatestToast());
        // a checked card tapped again is unchecked: the list shows it so and nothing is bought
        CheckBox select = (CheckBox) fiveVisits.findViewById(R.id.docCard_checkBox_select);
        select.performClick();
        select.performClick();
        assertFalse(((CheckBox) row(goods, 1).findViewById(R.id.docCard_checkBox_select)).isChecked());
        buy.performClick();
        settle();
        assertEquals("请选择医生卡", ShadowToast.getTextOfLatestToast());
        select.performClick();
        buy.performClick();
        settle();
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(cards.isFinishing());

        // markPaid must find the order that the earlier buy created; the next buy then reports
        // success and finishes the screen.
        assertTrue(Server.markPaid(Server.lastOrder(userId)));
        buy.performClick();
        settle();
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertTrue(cards.isFinishing());
    }
}
