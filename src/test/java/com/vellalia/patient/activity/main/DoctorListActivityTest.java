/*
 * Covers DoctorListActivity. Department cards open it filtered by department, and three tabs
 * filter by city, department and price order. A keyword box searches, pulling up loads ten more
 * rows per page, and resuming reloads from page one while keeping the current keyword. With no
 * results the empty view shows; with no network a failed view with a retry button shows. The
 * helpers open a tab's popup menu, check the price order, and join the names of the rows.
 */
package com.vellalia.patient.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.adapter.DoctorListAdapter;
import com.vellalia.patient.entity.SearchMetadata;
import com.vellalia.patient.view.ExpandTabView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

/** J7 the doctor list: filter tabs, keyword box, paging, empty and failed views. */
public class DoctorListActivityTest extends AppTestCase {

    @Test
    public void aDepartmentCardListsItsDoctorsAndTheTabsFilterThem() {
        settle();
        MainActivity main = home();
        ((RecyclerView) main.findViewById(R.id.index_RecyclerView_depCard)).getChildAt(1).performClick(); // 心内科
        DoctorListActivity list = next(main, DoctorListActivity.class);
        ExpandTabView tabs = (ExpandTabView) list.findViewById(R.id.doctors_expandTabView_condition);
        // Opening the list from a department card sets the department tab's title to that
        // department.
        assertEquals("心内科", tabs.getTitle(1));
        assertEquals("王建国,李慧敏", names(list));

        choose(tabs, 0, R.id.screen_listView_list, 2); // 上海
        assertEquals("上海", tabs.getTitle(0));
        assertEquals("李慧敏", names(list));
        choose(tabs, 1, R.id.view_listView_dep_main, 0); // 全部科室
        // Choosing all departments drops the department filter while the city filter stays,
        // leaving 4 doctors.
        assertEquals(4, doctors(list).getCount());
        choose(tabs, 1, R.id.view_listView_dep_main, 1); // 内科 ...
        // The department menu has two levels: a main row opens its children, and a child row
        // applies the filter.
        choose(tabs, 1, R.id.view_listView_dep_child, 0); // ... 全部内科
        assertEquals("全部内科", tabs.getTitle(1));
        assertEquals("张明远,李慧敏", names(list));

        // The department filter is reset before sorting, so the order check covers the wider list.
        choose(tabs, 1, R.id.view_listView_dep_main, 0);
        choose(tabs, 2, R.id.screen_listView_list, 1); // 升序
        assertEquals(1, prices(list));
        choose(tabs, 2, R.id.screen_listView_list, 2); // 降序
        assertEquals(-1, prices(list));
    }

    @Test
    public void pullUpPagesToTheEndAndResumeStartsAgainWithTheCurrentKeyword() {
        ActivityController<DoctorListActivity> started = launch(DoctorListActivity.class, new Intent("search").putExtra("keys", "医院"));
        DoctorListActivity list = started.get();
        PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.doctors_listView_list);
        // Pages through until all 13 doctors matching "医院" are loaded.
        pageThrough(list, view, 13);

        pull(view, false);
        settle();
        started.pause().resume();
        settle();
        // Resuming reloads from the first page, so only 10 rows remain.
        assertEquals(10, doctors(list).getCount());
        EditText box = (EditText) list.findViewById(R.id.doctors_editText_search);
        box.setText("王");
        // The search action on the box runs the query with the new keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("王建国", names(list));
        started.pause().resume();
        settle();
        // The keyword typed into the box survives a resume and is reused for the reload.
        assertEquals("王", box.getText().toString());
        assertEquals("王建国", names(list));
    }

    @Test
    public void noDoctorsShowTheEmptyViewAndNoNetworkTheFailedOneWithItsRetry() {
        DoctorListActivity none = launch(DoctorListActivity.class, new Intent("search").putExtra("keys", "没有这位医生")).get();
        assertEquals(0, doctors(none).getCount());
        View empty = ((PullToRefreshListView) none.findViewById(R.id.doctors_listView_list)).getRefreshableView().getEmptyView();
        // With no results the empty view is the plain one, without a retry button.
        assertNull(empty.findViewById(R.id.failed_button_update));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the list show the failed view instead of the plain empty one.
        shadowOf(network).setActiveNetworkInfo(null);
        DoctorListActivity offline = Robolectric.buildActivity(DoctorListActivity.class, new Intent()).setup().get();
        View failed = ((PullToRefreshListView) offline.findViewById(R.id.doctors_listView_list)).getRefreshableView().getEmptyView();
        assertNotNull(failed.findViewById(R.id.failed_button_update));
        settle();
        failed.findViewById(R.id.failed_button_update).performClick();
        settle();
        // The retry reloads the list, leaving the first page of 10 doctors.
        assertEquals(10, doctors(offline).getCount());
    }

    /** Picks the row of a filter tab's menu list. */
    private static void choose(ExpandTabView tabs, int tab, int listId, int row) {
        // The tab is clicked only when it is closed, since clicking an open toggle would close it.
        if (!((ToggleButton) tabs.getChildAt(tab)).isChecked()) {
            tabs.getChildAt(tab).performClick();
        }
        // The tab's menu is the latest popup window; listId picks which of its lists to use.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView rows = (ListView) menu.findViewById(listId);
        rows.getAdapter().getView(row, null, rows).performClick();
        settle();
    }

    /** 1 when the rows' prices go up, -1 when they go down. */
    private static int prices(DoctorListActivity list) {
        DoctorListAdapter rows = doctors(list);
        int order = 0;
        for (int i = 1; i < rows.getCount(); i++) {
            // Each step is -1, 0 or 1 by Float.compare of neighbouring prices.
            int step = Float.compare(((SearchMetadata) rows.getItem(i)).getPrice(), ((SearchMetadata) rows.getItem(i - 1)).getPrice());
            // A step against the direction seen so far fails the test. Equal prices pass and keep
            // it: 100, 200, 200, 150 gives steps 1, 0, -1, and the last one fails.
            assertTrue(step * order >= 0);
            order = step != 0 ? step : order;
        }
        // Returns 0 when there are fewer than two rows or when all prices are equal.
        return order;
    }

    private static String names(Activity list) {
        DoctorListAdapter rows = doctors(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            // The names are joined with commas, with none before the first.
            names.append(i == 0 ? "" : ",").append(((SearchMetadata) rows.getItem(i)).getRealName());
        }
        return names.toString();
    }
}
