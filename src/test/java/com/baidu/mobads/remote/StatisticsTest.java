/*
 * Checks the statistics the browser sends to AdServerStub: stat.php requests, told apart by type
 * and carrying URL-encoded JSON after data=, and the /mon/ requests. stat waits for the first
 * request of a type and decodes its JSON; count tallies requests holding a substring. Each test
 * creates the stub before opening the activity so the browser's HTTP traffic reaches it, and stops
 * it at the end.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServerStub;
import host.HostActivity;
import host.Launcher;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Idles the looper so pending sends start, then waits up to about 5 s; the trailing & keeps
     * type=3 from matching type=37. Everything after data= is decoded as JSON, so data must be the
     * last parameter.
     */
    static JSONObject stat(AdServerStub server, int type) throws Exception {
        NavigationTest.idle();
        String request = server.await("stat.php?type=" + type + "&");
        assertNotNull("stat " + type, request);
        return new JSONObject(URLDecoder.decode(request.substring(request.indexOf("&data=") + 6), "UTF-8"));
    }

    static int count(AdServerStub server, String part) {
        int n = 0;
        for (String request : server.requests()) {
            n += request.contains(part) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void visitStatisticsReachServer() throws Exception {
        AdServerStub server = new AdServerStub();
        ActivityController<HostActivity> host = Launcher.open(Launcher.intent());
        App2Activity browser = host.get().browser;
        WebView first = browser.curWebview;
        Launcher.loadPage(first, "http://landing.example/index.html");
        assertEquals("http://landing.example/index.html", stat(server, 37).getString("obj"));
        JSONObject landed = stat(server, 38);
        assertEquals(1, landed.getInt("land"));
        assertEquals(1001, landed.getJSONObject("paramsJson").getInt("adid"));
        // The /mon/l request must end with c, m and u at 0 and numeric t and d, as no touch has
        // happened yet.
        String l = server.await("/mon/l?");
        assertTrue(l, l.matches(".*c=0&m=0&u=0&t=\\d+&d=\\d+"));

        // Loading the same result.php resource twice must still give type 45 only once, as count
        // checks at the end.
        for (int i = 0; i < 2; i++) {
            shadowOf(first).getWebViewClient().onLoadResource(first, "http://landing.example/result.php?id=1");
        }
        assertEquals("native_1", stat(server, 45).getString("obj"));

        // One click gesture and one move gesture before the link, so the /mon/j request reports
        // c=1 and m=1.
        NavigationTest.tap(first, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        NavigationTest.tap(first, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        NavigationTest.link(first, "http://landing.example/a.html");
        Launcher.loadPage(browser.curWebview, "http://landing.example/a.html");
        assertTrue(server.await("/mon/j?c=1&m=1&u=0") != null);

        // Destroying the activity sends type 39 with one move, one click, one followed link and at
        // most two tabs; lploadtime must match the browser's own field.
        host.pause().stop().destroy();
        JSONObject closed = stat(server, 39);
        assertEquals(1, closed.getInt("moves"));
        assertEquals(1, closed.getInt("clicks"));
        assertEquals(1, closed.getInt("urlclicks"));
        assertEquals(browser.lpLoadTime, closed.getInt("lploadtime"));
        assertEquals(2, closed.getInt("maxTabs"));
        for (String key : new String[]{"duration", "a0", "a4", "e75", "e75_3", "from"}) {
            assertTrue(key, closed.has(key));
        }
        assertNotNull(server.await("/mon/f?c=1&m=1&u=0"));
        assertEquals(1, count(server, "type=45"));
        server.stop();
    }

    @Test
    public void badMonitorExtrasKeepBrowserWorkingWithoutTemplates() throws Exception {
        AdServerStub server = new AdServerStub();
        // Unparseable monitor JSON and a null mon extra must not stop the landing page; the
        // closing stat then carries an empty paramsJson.
        ActivityController<HostActivity> host = Launcher.open(Launcher.intent()
                .putExtra("monitor", "not json").putExtra("mon", (String) null));
        WebView web = host.get().browser.curWebview;
        assertEquals("http://landing.example/index.html", shadowOf(web).getLastLoadedUrl());
        Launcher.loadPage(web, "http://landing.example/index.html");
        host.pause().stop().destroy();
        assertEquals(0, stat(server, 39).getJSONObject("paramsJson").length());
        // Waits 300 ms so a late /mon/ request would be counted before asserting there is none.
        Thread.sleep(300);
        assertEquals(0, count(server, "/mon/"));
        server.stop();
    }
}
