/*
 * Drives the browser's navigation through Robolectric shadows. Links are fed straight to the
 * WebViewClient, touches are dispatched as MotionEvents, and keys go to the host activity's
 * onKeyDown. Results are read back from the shadows (last loaded URL, extra headers, back, forward
 * and reload counts, next started activity) and from browser fields such as curWebview, actionBar,
 * bottomBar and source. Posted work runs only when idle() drains the main looper, so assertions
 * that follow clicks or closes call it first. KeywordTest and StatisticsTest reuse the static
 * helpers.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobads.remote.ui.ActionBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import host.HostActivity;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    static HostActivity open(Intent intent) {
        return Launcher.open(intent).get();
    }

    /**
     * Runs every task now due on Robolectric's main looper, so UI updates posted by the browser
     * happen before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends each action as its own MotionEvent at (10, 10) with the current uptime, so tap(v,
     * DOWN, UP) makes one gesture; StatisticsTest counts DOWN, UP as a click and DOWN, MOVE, UP as
     * a move.
     */
    static void tap(View view, int... actions) {
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        }
    }

    /**
     * Calls the registered WebViewClient as a followed page link would, so the browser's routing
     * (new tab or system handoff) runs without a real page.
     */
    static void link(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * Reads the Referer from the headers of the WebView's most recent loadUrl that passed extra
     * headers.
     */
    static String referer(WebView web) {
        return shadowOf(web).getLastAdditionalHttpHeaders().get("Referer");
    }

    /**
     * Each tab is a ViewGroup whose child 0 selects the tab and child 1 closes it, as
     * tabsShowCloseAndFollowTitles shows.
     */
    static void clickTab(HostActivity host, int tab, int button) {
        ((ViewGroup) host.browser.actionBar.getChildAt(tab)).getChildAt(button).performClick();
        idle();
    }

    @Test
    public void externalStartGoesToSystemAndFinishes() {
        String[][] cases = {{"market://details?id=example.app", null}, {"http://landing.example/app.apk", null},
                {"http://landing.example/song.mp3", "audio/*"}, {"http://landing.example/clip.mp4", "video/*"}};
        for (String[] c : cases) {
            HostActivity host = open(Launcher.intent().putExtra("curl", c[0]));
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(c[0], started.getDataString());
            assertEquals(c[1], started.getType());
            // After the handoff the activity must finish instead of showing a tab.
            assertTrue(host.isFinishing());
        }
    }

    @Test
    public void pageLinksOpenTabsWithRefererUpToMaxTabs() {
        HostActivity host = open(Launcher.intent());
        App2Activity browser = host.browser;
        WebView first = browser.curWebview;
        // A link opens a new WebView in a second tab instead of loading in place; its Referer is
        // the package name on the ad server host.
        link(first, "http://landing.example/a.html");
        assertNotSame(first, browser.curWebview);
        assertEquals(2, browser.actionBar.getTabCount());
        assertEquals("http://adserver.example/" + host.getPackageName(), referer(browser.curWebview));

        // After a touch, the next link's Referer becomes the ad.html wrapper whose encoded url is
        // the link target, b.html here.
        tap(browser.curWebview, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        link(browser.curWebview, "http://landing.example/b.html");
        assertEquals(3, browser.actionBar.getTabCount());
        assertTrue(referer(browser.curWebview), referer(browser.curWebview).startsWith("http://adserver.example/ad.html?url=http%3A%2F%2Flanding.example%2Fb.html&sn="));

        // Two more links must not raise the count past ActionBarView.maxTabCount, yet d.html must
        // still load in the current WebView.
        link(browser.curWebview, "http://landing.example/c.html");
        link(browser.curWebview, "http://landing.example/d.html");
        assertEquals(ActionBarView.maxTabCount, browser.actionBar.getTabCount());
        assertEquals("http://landing.example/d.html", shadowOf(browser.curWebview).getLastLoadedUrl());
    }

    @Test
    public void externalLinksAndResourcesGoToSystem() {
        HostActivity host = open(Launcher.intent());
        WebView web = host.browser.curWebview;
        // External schemes go to the system and open no tab.
        link(web, "market://details?id=example.app");
        assertEquals("market://details?id=example.app", shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(1, host.browser.actionBar.getTabCount());

        // A css resource starts nothing; an apk resource loaded after an SRC_ANCHOR_TYPE hit test
        // is handed to the system.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://landing.example/style.css");
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://landing.example/app.apk");
        assertEquals("http://landing.example/app.apk", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyGoesBackClosesTabsThenFinishes() {
        HostActivity host = open(Launcher.intent());
        App2Activity browser = host.browser;
        WebView first = browser.curWebview;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes back inside the WebView and the key is consumed.
        shadowOf(first).setCanGoBack(true);
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(first).getGoBackInvocations());
        shadowOf(first).setCanGoBack(false);

        // KEYCODE_R is expected to reload the current WebView.
        host.onKeyDown(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
        assertEquals(1, shadowOf(first).getReloadInvocations());

        // Without history in a second tab, back closes that tab once the looper runs and returns
        // to the first; back on the last tab finishes with source backC.
        link(first, "http://landing.example/a.html");
        host.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertSame(first, browser.curWebview);
        assertEquals(1, browser.actionBar.getTabCount());
        assertFalse(host.isFinishing());
        host.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(host.isFinishing());
        assertEquals("backC", browser.source);
    }

    @Test
    public void tabsShowCloseAndFollowTitles() {
        HostActivity host = open(Launcher.intent());
        App2Activity browser = host.browser;
        WebView first = browser.curWebview;
        link(first, "http://landing.example/a.html");
        WebView second = browser.curWebview;
        // Halfway through loading, the new tab's label shows the page URL.
        shadowOf(second).getWebChromeClient().onProgressChanged(second, 50);
        assertEquals("http://landing.example/a.html",
                ((TextView) ((ViewGroup) browser.actionBar.getChildAt(1)).getChildAt(0)).getText().toString());

        // Tab 0 button 0 selects the first WebView; tab 0 button 1 then closes it, leaving the
        // second WebView as the only tab. Closing that one finishes with source tabC.
        clickTab(host, 0, 0);
        assertSame(first, browser.curWebview);
        clickTab(host, 0, 1);
        assertSame(second, browser.curWebview);
        assertEquals(1, browser.actionBar.getTabCount());
        clickTab(host, 0, 1);
        assertTrue(host.isFinishing());
        assertEquals("tabC", browser.source);
    }

    @Test
    public void bottomBarButtonsAreCountedAndSearchOpensKeyword() {
        // The title extra gives the keyword the search button uses.
        HostActivity host = open(Launcher.intent().putExtra("title", "hotels"));
        App2Activity browser = host.browser;
        WebView first = browser.curWebview;
        // Two history entries give the back and forward buttons something to act on.
        shadowOf(first).pushEntryToHistory("http://landing.example/index.html");
        shadowOf(first).pushEntryToHistory("http://landing.example/a.html");
        // Clicks all five default buttons in order; the asserts expect one goBack, one goForward,
        // a search tab for hotels, one reload on that new tab, finishing with source barC, and one
        // count in each actionBarClks slot.
        for (int i = 0; i < 5; i++) {
            browser.bottomBar.getChildAt(i).performClick();
            idle();
        }
        assertEquals(1, shadowOf(first).getGoBackInvocations());
        assertEquals(1, shadowOf(first).getGoForwardInvocations());
        assertEquals(2, browser.actionBar.getTabCount());
        assertEquals("http://www.baidu.com/s?wd=hotels", shadowOf(browser.curWebview).getLastLoadedUrl());
        assertEquals(1, shadowOf(browser.curWebview).getReloadInvocations());
        assertTrue(host.isFinishing());
        assertEquals("barC", browser.source);
        assertEquals("[1, 1, 1, 1, 1]", java.util.Arrays.toString(browser.actionBarClks));

        // Without a title the search button opens no tab.
        HostActivity noKeyword = open(Launcher.intent());
        noKeyword.browser.bottomBar.getChildAt(2).performClick();
        idle();
        assertEquals(1, noKeyword.browser.actionBar.getTabCount());
    }

    @Test
    public void loadingCoverShowsPercentAndHides() {
        HostActivity host = open(Launcher.intent());
        WebView web = host.browser.curWebview;
        // Child 2 of the WebView's parent is the loading cover.
        TextView cover = (TextView) ((ViewGroup) web.getParent()).getChildAt(2);
        // Progress under 100 shows the percent; 100 hides the cover.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        idle();
        assertEquals("Loading 40%", cover.getText().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle();
        assertEquals(View.GONE, cover.getVisibility());

        HostActivity touched = open(Launcher.intent());
        WebView other = touched.browser.curWebview;
        // A single DOWN touch must hide the cover even with no progress reported.
        tap(other, MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, ((ViewGroup) other.getParent()).getChildAt(2).getVisibility());
    }
}
