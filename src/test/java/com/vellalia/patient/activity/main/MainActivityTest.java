/*
 * Starts the app through its launcher intent and checks the home tab it shows. The first test lets
 * the app store its "shouye", "tiaojian", agreement and first-department data. It then launches
 * MainActivity and checks that the department list has one item per stored department and that a
 * server banner opens WebViewActivity with its link. The second test deletes the stored "shouye"
 * row, so the banner pager falls back to three built-in pictures that start nothing. The third
 * checks tab switching and the double back press that exits. launch() and the two finder helpers
 * are shared by all three tests.
 */
package com.vellalia.patient.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.webview.WebViewActivity;
import com.vellalia.patient.db.BaseConfigDao;
import com.vellalia.patient.db.BaseJSONDataDao;
import com.vellalia.patient.view.CustomViewPager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

/** J1 start and J2 home tab with its banners (J28 by banner link): the app as the manifest starts it. */
public class MainActivityTest extends AppTestCase {

    /**
     * Resolves the launcher intent through the package manager and fails at once if it no longer
     * names MainActivity. It then builds the activity with that intent; Robolectric's setup() runs
     * create, start, post-create, resume and visible before get() hands it back.
     */
    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void startStoresTheServersDataAndTheHomeTabShowsItsDepartments() {
        // Each stored key must hold exactly one row, so storing the same key twice shows up here
        // as a size of 2.
        settle();
        BaseJSONDataDao json = new BaseJSONDataDao(RuntimeEnvironment.getApplication());
        List<String> shouye = json.queryBaseJSONData("shouye");
        assertEquals(1, shouye.size());
        assertEquals(1, json.queryBaseJSONData("tiaojian").size());
        assertFalse(new BaseConfigDao(RuntimeEnvironment.getApplication()).queryConfigData("agreement").isEmpty());
        // The first department's id is itself a key, so the department's own data must also be
        // stored, and stored once.
        String depId = JSONObject.parseObject(shouye.get(0)).getJSONArray("departments").getJSONObject(0).getString("id");
        assertEquals(1, json.queryBaseJSONData(depId).size());

        MainActivity main = launch();
        settle();
        RecyclerView names = (RecyclerView) main.findViewById(R.id.index_RecyclerView_depName);
        // The item count must equal the length of the stored "departments" array. A fixed or
        // cached list would fail this check as soon as the stored data changes.
        assertEquals(JSONObject.parseObject(shouye.get(0)).getJSONArray("departments").size(),
                names.getAdapter().getItemCount());
        // Child 0 of the banner pager is taken as the shown page. A NetworkImageView marks a
        // banner whose picture comes from a URL.
        View banner = bannerPage(main);
        assertTrue(banner instanceof NetworkImageView);

        // a server banner opens its link in the web page, whose back key closes it
        banner.performClick();
        Intent link = started(main, WebViewActivity.class);
        assertEquals("banner", link.getAction());
        assertEquals("春季健康讲座", link.getStringExtra("title"));
        WebViewActivity page = open(WebViewActivity.class, link);
        // The URL is read back from the WebView's shadow as the last one it was told to load. The
        // page must then finish on its first back press.
        assertEquals(SERVER + "/pages/spring.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutServerDataTheHomeTabShowsTheBuiltInBannersWhichOpenNothing() {
        settle();
        // Deleting the stored row before launch leaves the home tab with no server banner data to
        // build from.
        new BaseJSONDataDao(RuntimeEnvironment.getApplication()).deleteBaseJSONData("shouye");
        MainActivity main = launch();
        View page = bannerPage(main);
        assertFalse(page instanceof NetworkImageView);
        page.performClick();
        // No activity was queued, so a click on a built-in banner starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewPager pager = (ViewPager) page.getParent();
        // Five pages hold three pictures: one copy at each end of the loop gives 3 + 2 = 5.
        assertEquals(5, pager.getAdapter().getCount());
        // the three pictures, each decoded once, show on their pages and the end copies
        Set<View> pages = new HashSet<View>();
        // Each position brings a different set of pages into the pager's children. Visiting all
        // five positions gathers every page view, and the set keeps each view once.
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i, false);
            for (int c = 0; c < pager.getChildCount(); c++) {
                pages.add(pager.getChildAt(c));
            }
        }
        Set<Bitmap> pictures = new HashSet<Bitmap>();
        for (View shown : pages) {
            pictures.add(((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap());
        }
        // There are five distinct views but only three distinct Bitmap objects, so the end copies
        // reuse the pictures of the pages they copy. Decoding every page separately would raise
        // the bitmap count to 5.
        assertEquals(5, pages.size());
        assertFalse(pictures.contains(null));
        assertEquals(3, pictures.size());
    }

    @Test
    public void tabsSwitchAndBackTwiceWithinTwoSecondsExits() {
        MainActivity main = launch();
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.main_viewPager_view);
        // The user-page radio button moves the pager to page 1, and the index button moves it back
        // to 0.
        main.findViewById(R.id.main_radioButton_userPage).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.main_radioButton_index).performClick();
        assertEquals(0, pager.getCurrentItem());

        // The first back press only shows the exit prompt toast and keeps the activity. The second
        // press, made at once, falls inside the two-second window and finishes it.
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static View bannerPage(MainActivity main) {
        ViewPager pager = findPager((ViewGroup) main.getFragmentManager().findFragmentById(R.id.index_fragment_banner).getView());
        return pager.getChildAt(0);
    }

    /**
     * Searches depth first for the first ViewPager under group and returns null when there is
     * none. A subtree that holds one is searched twice: once to test and once to return the
     * result.
     */
    private static ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewPager) {
                return (ViewPager) child;
            }
            if (child instanceof ViewGroup && findPager((ViewGroup) child) != null) {
                return findPager((ViewGroup) child);
            }
        }
        return null;
    }
}
