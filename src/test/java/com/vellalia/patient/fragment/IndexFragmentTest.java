/*
 * Runs the home tab of MainActivity, whose department cards take their pictures from rows stored
 * through BaseJSONDataDao. The card tests open a department's doctor list, and check that a card
 * whose picture row is missing stays blank even after scrolling reuses views. The refresh test
 * pulls the scroll view and waits in real time for the refresh to end. The footprint test opens
 * doctor pages so the visits are recorded, then reads that list and clears it.
 */
package com.vellalia.patient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.activity.main.DoctorListActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.db.BaseJSONDataDao;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** J2 (the home tab's department cards and refresh) and J3 (the footprint). */
public class IndexFragmentTest extends AppTestCase {

    @Test
    public void aTopDepartmentsCardOpensItsDoctorList() {
        settle();
        MainActivity main = home();
        ((RecyclerView) main.findViewById(R.id.index_RecyclerView_depCard)).getChildAt(0).performClick(); // 内科
        Intent dep = started(main, DoctorListActivity.class);
        // The first card opens DoctorListActivity with the dep action and its department id passed
        // as a string.
        assertEquals("dep", dep.getAction());
        assertEquals("1", dep.getStringExtra("dep"));
    }

    @Test
    public void aCardWhosePictureIsNotDownloadedShowsNoOtherCardsPicture() {
        settle();
        // Deleting the row keyed 6 removes only the last card's stored picture; the other cards
        // keep theirs.
        new BaseJSONDataDao(RuntimeEnvironment.getApplication()).deleteBaseJSONData("6"); // 中医科, the last card
        RecyclerView cards = (RecyclerView) home().findViewById(R.id.index_RecyclerView_depCard);
        assertNotNull(((ImageView) cards.getChildAt(0).findViewById(R.id.item_textView_dep_icon)).getDrawable());
        // Scrolling 300 pixels ten times brings the last card into view, reusing views that
        // already held other cards' pictures.
        for (int i = 0; i < 10; i++) {
            cards.scrollBy(300, 0);
        }
        View last = cards.getLayoutManager().findViewByPosition(cards.getAdapter().getItemCount() - 1);
        assertEquals("中医科", text(last, R.id.item_textView_dep_name));
        assertNull(((ImageView) last.findViewById(R.id.item_textView_dep_icon)).getDrawable());
    }

    @Test
    public void pullingDownHidesTheSearchBarUntilTheRefreshEnds() throws InterruptedException {
        MainActivity main = home();
        PullToRefreshScrollView page = (PullToRefreshScrollView) main.findViewById(R.id.index_scrollView_root);
        pull(page, true);
        assertTrue(page.isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.index_linear_search).getVisibility());
        // This is a real-time wait: the refresh is expected to have ended within 2.2 seconds,
        // after which the search bar is visible again.
        Thread.sleep(2200);
        settle();
        assertFalse(page.isRefreshing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.index_linear_search).getVisibility());
    }

    @Test
    public void theFootprintShowsTheFiveDoctorsViewedLastAndClears() {
        // Seven visits with 102 repeated. The footprint keeps the five most recent distinct
        // doctors, newest first, so 102 moves to the front and 101 drops out.
        for (String id : new String[] { "101", "102", "103", "104", "105", "106", "102" }) {
            launch(DoctorInfoActivity.class, new Intent().putExtra("docId", id));
        }
        MainActivity main = home();
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.index_linear_footprint);
        String[] names = { "李慧敏", "赵丽华", "刘志强", "陈晓燕", "张明远" };
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.foot_textView_docName));
        }
        rows.getChildAt(1).performClick();
        assertEquals("106", next(main, DoctorInfoActivity.class).getIntent().getStringExtra("docId"));

        TextView clear = (TextView) main.findViewById(R.id.index_textView_footClear);
        assertEquals("清除历史浏览", clear.getText().toString());
        clear.performClick();
        assertEquals(0, rows.getChildCount());
        assertEquals("哎呀，没有了", clear.getText().toString());
        // Clearing also deletes the stored zuji rows, not just the views.
        assertTrue(new BaseJSONDataDao(main).queryBaseJSONData("zuji").isEmpty());
    }
}
