/*
 * Robolectric tests of the terms screen, run under a plain Application so the app's own start-up
 * does not run. One test checks that the screen loads the bundled terms page with its toolbar
 * title, and that its WebViewClient keeps links to one host in the WebView while handing others to
 * an ACTION_VIEW intent. The other checks that an error on the main frame finishes the activity,
 * while an error on a part of the page does not.
 */
package com.melvovio.isubway.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionTermsActivityTest {
    @Test
    public void termsPageLoadsAndOnlyOutsideLinksLeave() {
        SubscriptionTermsActivity activity = Robolectric.setupActivity(SubscriptionTermsActivity.class);
        WebView webView = activity.webView;
        assertEquals("file:///android_asset/terms.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Terms and conditions", activity.toolbar.getTitle().toString());

        // false means the WebView loads the link itself; true means the client has handled it by
        // starting the intent read below.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://metroguide.example/privacy", true)));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://other.example/page", true)));
        // The next started intent is the one the second override sent; its data must be the exact
        // URL of that link.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://other.example/page", sent.getDataString());
    }

    /** Only a failed terms page closes the screen; a picture or script on it that fails leaves it open. */
    @Test
    public void aFailedPartOfThePageKeepsTheScreenAndAFailedPageClosesIt() {
        SubscriptionTermsActivity activity = Robolectric.setupActivity(SubscriptionTermsActivity.class);
        WebView webView = activity.webView;
        // The picture's request is not for the main frame, so its error must leave the screen
        // open.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("file:///android_asset/logo.png", false), error());
        assertFalse(activity.isFinishing());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("file:///android_asset/terms.html", true), error());
        assertTrue(activity.isFinishing());
    }

    /**
     * A fixed file-not-found error; only the fact that an error arrived matters to the client.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        };
    }

    /**
     * isForMainFrame is what separates the page itself from its parts; the other members return
     * fixed values.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
