package com.vellalia.patient.activity.webview;

import static com.vellalia.patient.activity.user.UserCentreTest.myTab;
import static com.vellalia.patient.activity.user.UserCentreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;
import com.vellalia.patient.activity.main.MainActivity;
import com.vellalia.patient.db.BaseJSONDataDao;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** J28: web pages by config key (rows stored from getConfig) and by banner link; back goes back in history first. */
public class WebViewActivityTest extends AppTestCase {

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aConfigPageLoadsItsStoredLinkAndBackWalksTheHistoryFirst() {
        settle();
        WebViewActivity page = open(myTab(), R.id.user_textView_partner, WebViewActivity.class);
        assertEquals("媒体合作", ((android.widget.TextView) page.findViewById(R.id.title_textView_content)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(SERVER + "/pages/news.html", shadowOf(web).getLastLoadedUrl());

        // a link in the page opens in the same view (the engine keeps the history)
        shadowOf(web).pushEntryToHistory(SERVER + "/pages/news.html");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SERVER + "/pages/spring.html"));
        assertEquals(SERVER + "/pages/spring.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(SERVER + "/pages/spring.html");
        pressBack(page);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SERVER + "/pages/video.html"));
        shadowOf(web).pushEntryToHistory(SERVER + "/pages/video.html");
        page.findViewById(R.id.title_imageButton_back).performClick();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.title_imageButton_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aBannerOpensItsLink() {
        settle();
        JSONObject banner = JSONObject.parseObject(new BaseJSONDataDao(RuntimeEnvironment.getApplication())
                .queryBaseJSONData("shouye").get(0)).getJSONArray("banner").getJSONObject(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View image = find(main.getWindow().getDecorView(), banner.getString("url"));
        WebViewActivity page = open(main, image, WebViewActivity.class);
        assertEquals("banner", page.getIntent().getAction());
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(banner.getString("link"), shadowOf(web).getLastLoadedUrl());
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    /** The banner image that shows the given picture. */
    private static View find(View view, String imageUrl) {
        if (view instanceof NetworkImageView && imageUrl.equals(((NetworkImageView) view).getImageURL())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), imageUrl);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
