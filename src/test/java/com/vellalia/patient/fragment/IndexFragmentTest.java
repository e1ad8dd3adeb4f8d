package com.vellalia.patient.fragment;

import static com.vellalia.patient.activity.main.DoctorListActivityTest.home;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.launch;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.open;
import static com.vellalia.patient.activity.main.DoctorListActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.DoctorInfoActivity;
import com.vellalia.patient.activity.main.DoctorListActivity;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.db.BaseJSONDataDao;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** J2 (the home tab's taps and refresh) and J3 (the footprint). */
public class IndexFragmentTest extends AppTestCase {

    @Test
    public void aBannerOpensItsLinkAndADepartmentCardItsDoctorList() {
        settle();
        MainActivity main = home();
        bannerPager(main).getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("banner", web.getAction());
        assertEquals("春季健康讲座", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("dataUrl").endsWith("/pages/spring.html"));

        RecyclerView cards = (RecyclerView) main.findViewById(R.id.index_RecyclerView_depCard);
        cards.getChildAt(0).performClick(); // 内科, a top department
        Intent dep = shadowOf(main).getNextStartedActivity();
        assertEquals(DoctorListActivity.class.getName(), dep.getComponent().getClassName());
        assertEquals("dep", dep.getAction());
        assertEquals("1", dep.getStringExtra("dep"));
        cards.getChildAt(1).performClick(); // 心内科, under 内科
        Intent dep2 = shadowOf(main).getNextStartedActivity();
        assertEquals("dep2", dep2.getAction());
        assertEquals("1", dep2.getStringExtra("dep"));
        assertEquals("11", dep2.getStringExtra("dep2"));
    }

    @Test
    public void aBuiltInBannerOpensNothing() {
        settle();
        new BaseJSONDataDao(RuntimeEnvironment.getApplication()).deleteBaseJSONData("shouye");
        MainActivity main = home();
        bannerPager(main).getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pullingDownHidesTheSearchBarUntilTheRefreshEnds() throws InterruptedException {
        MainActivity main = home();
        PullToRefreshScrollView page = (PullToRefreshScrollView) main.findViewById(R.id.index_scrollView_root);
        pull(page, true);
        assertTrue(page.isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.index_linear_search).getVisibility());
        Thread.sleep(2200);
        settle();
        assertFalse(page.isRefreshing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.index_linear_search).getVisibility());
    }

    @Test
    public void theFootprintShowsTheFiveDoctorsViewedLastAndClears() {
        for (String id : new String[] { "101", "102", "103", "104", "105", "106", "102" }) {
            launch(DoctorInfoActivity.class, new Intent().putExtra("docId", id));
        }
        MainActivity main = home();
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.index_linear_footprint);
        String[] names = { "李慧敏", "赵丽华", "刘志强", "陈晓燕", "张明远" };
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.foot_textView_docName)).getText().toString());
        }
        rows.getChildAt(1).performClick();
        assertEquals("106", open(main, DoctorInfoActivity.class).getIntent().getStringExtra("docId"));

        TextView clear = (TextView) main.findViewById(R.id.index_textView_footClear);
        assertEquals("清除历史浏览", clear.getText().toString());
        clear.performClick();
        assertEquals(0, rows.getChildCount());
        assertEquals("哎呀，没有了", clear.getText().toString());
        assertTrue(new BaseJSONDataDao(main).queryBaseJSONData("zuji").isEmpty());
    }

    private static ViewPager bannerPager(MainActivity main) {
        ViewGroup banner = (ViewGroup) main.getFragmentManager().findFragmentById(R.id.index_fragment_banner).getView();
        return findPager(banner);
    }

    private static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ViewPager found = child instanceof ViewPager ? (ViewPager) child
                    : child instanceof ViewGroup ? findPager((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
