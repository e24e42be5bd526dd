/*
 * Opens the host activity with the default launch intent and checks, through Robolectric's WebView
 * shadow, that the browser's current WebView loaded the landing page with a Referer built from the
 * host's package name.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostActivity;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    @Test
    public void hostOpensLandingPageWithAppReferer() {
        HostActivity host = Launcher.open(Launcher.intent()).get();
        WebView web = host.browser.curWebview;
        assertEquals("http://landing.example/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://adserver.example/" + host.getPackageName(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }
}
