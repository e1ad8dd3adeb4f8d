/*
 * Opens the partner row of the my tab and checks that WebViewActivity sets its title and loads the
 * stored link. In-page navigation is then simulated by pushing entries onto the shadow WebView's
 * history. Both the system back key and the title back button step back through that history
 * first. They finish the activity only once no earlier page is left.
 */
package com.vellalia.patient.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import com.vellalia.patient.AppTestCase;
import com.vellalia.patient.R;

import android.webkit.WebView;

/** J28: a web page by config key (rows stored from getConfig); back goes back in history first. The banner link: MainActivityTest. */
public class WebViewActivityTest extends AppTestCase {

    @Test
    public void aConfigPageLoadsItsStoredLinkAndBackWalksTheHistoryFirst() {
        settle();
        WebViewActivity page = open(myTab(), R.id.user_textView_partner, WebViewActivity.class);
        assertEquals("媒体合作", text(page, R.id.title_textView_content));
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals(SERVER + "/pages/news.html", shadowOf(web).getLastLoadedUrl());

        // a link in the page opens in the same view (the engine keeps the history)
        shadowOf(web).pushEntryToHistory(SERVER + "/pages/news.html");
        // Returning true means the client handles the link itself by loading it into the same
        // view, which the last loaded URL confirms.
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
        // Two goBack calls have already been counted; this tap finishes the activity instead of
        // calling goBack a third time.
        page.findViewById(R.id.title_imageButton_back).performClick();
        assertTrue(page.isFinishing());
    }
}
