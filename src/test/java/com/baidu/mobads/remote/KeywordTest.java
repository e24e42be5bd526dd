/*
 * Checks the keyword bar the browser fills from the ad server's lpnavi.php answer, and the keyword
 * highlighting in later tabs. withAdid builds launch intents with e75 set to 2 and an adid inside
 * the monitor JSON. The tests poll with sleeps and looper idling because the keyword fetch
 * finishes some time after the activity opens. A test that checks server traffic creates
 * AdServerStub before opening the activity, since its constructor is what points http.proxyHost at
 * it, and stops it at the end.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServerStub;
import host.HostActivity;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class KeywordTest {
    /**
     * The monitor extra is raw JSON text, so the adid goes in unquoted: withAdid(1001) gives
     * {"adid":1001}.
     */
    static Intent withAdid(int adid) {
        return Launcher.intent().putExtra("e75", 2).putExtra("monitor", "{\"adid\":" + adid + "}");
    }

    @Test
    public void keywordBarOpensKeywordPages() throws Exception {
        AdServerStub server = new AdServerStub();
        HostActivity host = Launcher.open(withAdid(1001)).get();
        App2Activity browser = host.browser;
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round, until
        // the first bar child reads Hotels; the test takes that as the keywords having arrived.
        for (int i = 0; i < 100 && !"Hotels".equals(((TextView) browser.bottomBar.getChildAt(0)).getText().toString()); i++) {
            Thread.sleep(50);
            NavigationTest.idle();
        }
        // Adid 1001 gives four bar children, against the five default buttons of the next test.
        assertEquals(4, browser.bottomBar.getChildCount());
        assertTrue(server.requests().contains("http://adserver.example/ads/lpnavi.php?adid=1001"));

        // The first keyword opens a second tab on its page; the Referer is the ad.html wrapper
        // whose url parameter is the encoded index page the click came from, followed by sn.
        browser.bottomBar.getChildAt(0).performClick();
        NavigationTest.idle();
        assertEquals(2, browser.actionBar.getTabCount());
        assertEquals("http://landing.example/hotels.html", shadowOf(browser.curWebview).getLastLoadedUrl());
        assertTrue(NavigationTest.referer(browser.curWebview).startsWith(
                "http://adserver.example/ad.html?url=http%3A%2F%2Flanding.example%2Findex.html&sn="));

        // The third child is expected to start a dial intent for tel:5550100 instead of loading a
        // page.
        browser.bottomBar.getChildAt(2).performClick();
        NavigationTest.idle();
        assertEquals("tel:5550100", shadowOf(host).getNextStartedActivity().getDataString());
        server.stop();
    }

    @Test
    public void fewKeywordsOrFailedFetchKeepButtons() throws Exception {
        // Adid 1002 has too few keywords, and 404 gets a 404 answer from the stub; both must keep
        // the five default buttons.
        for (int adid : new int[]{1002, 404}) {
            AdServerStub server = new AdServerStub();
            ActivityController<HostActivity> host = Launcher.open(withAdid(adid));
            App2Activity browser = host.get().browser;
            // Waits on expSubMode instead of the bar text, since the text does not change in these
            // cases.
            for (int i = 0; i < 100 && browser.expSubMode != 0; i++) {
                Thread.sleep(50);
            }
            NavigationTest.idle();
            assertEquals(5, browser.bottomBar.getChildCount());
            // Tearing the activity down sends the type 39 stat, whose e75_3 must stay 0 when no
            // keyword bar was shown.
            host.pause().stop().destroy();
            assertEquals(0, StatisticsTest.stat(server, 39).getInt("e75_3"));
            server.stop();
        }
    }

    @Test
    public void keywordIsHighlightedInLaterTabsWithE85() {
        // Runs once with e85 in exp2 and once with empty JSON; only the e85 run should make the
        // second tab's last load the javascript: URL holding the keyword. The assert message is
        // exp2, so a failure names its case.
        for (String exp2 : new String[]{"{\"e85\":\"1\"}", "{}"}) {
            HostActivity host = Launcher.open(Launcher.intent().putExtra("title", "hotels").putExtra("exp2", exp2)).get();
            WebView first = host.browser.curWebview;
            Launcher.loadPage(first, "http://landing.example/index.html");
            // The first tab keeps index.html as its last load, so the keyword script goes only
            // into tabs opened later.
            assertEquals("http://landing.example/index.html", shadowOf(first).getLastLoadedUrl());
            NavigationTest.link(first, "http://landing.example/a.html");
            WebView second = host.browser.curWebview;
            Launcher.loadPage(second, "http://landing.example/a.html");
            assertEquals(exp2, exp2.contains("e85"),
                    shadowOf(second).getLastLoadedUrl().startsWith("javascript:var kw='hotels';"));
        }
    }
}
