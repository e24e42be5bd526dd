/*
 * Robolectric tests for AdParams request and tracking URLs, AdView teardown and APK detection.
 * Each test opens the host activity through Launcher, so the context has a package name and an
 * ANDROID_ID. Tests that send traffic start AdServerStub and check what it received.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStub;
import host.HostActivity;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class AdParamsTest {
    /**
     * Reverses Encoder for the sn, v and extra2 values by decoding URL-safe base64 back to text.
     */
    static String decode(String value) {
        return new String(Base64.decode(value, Base64.URL_SAFE));
    }

    @Test
    public void fetchAdUrlSendsTheAdRequest() throws Exception {
        AdServerStub server = new AdServerStub();
        HostActivity host = Launcher.open(Launcher.intent()).get();
        AdParams params = new AdParams();
        params.setKeyword("hotel deals");
        params.setAdSlot(3);
        params.setShowCount(2);
        params.setSourceUrl("http://landing.example/?a=1");
        // The result of fetchAdUrl is read as a JSON object keyed by query field.
        JSONObject query = new JSONObject(params.fetchAdUrl(host));
        assertEquals("hotel deals", query.getString("kw"));
        // No ad types were set, so this checks the default of "LP,DL".
        assertEquals("LP,DL", query.getString("at"));
        assertEquals("3", query.getString("slot"));
        assertEquals("2", query.getString("n"));
        assertEquals("http://landing.example/?a=1", query.getString("src"));
        assertEquals(host.getPackageName(), query.getString("pack"));
        // sn and v are Encoder output, so they are decoded before being compared.
        assertEquals(AdManager.getDeviceId(host), decode(query.getString("sn")));
        assertTrue(decode(query.getString("v")).startsWith("android_"));
        server.stop();
    }

    @Test
    public void clickFeeAndTrackingUrls() throws Exception {
        AdServerStub server = new AdServerStub();
        HostActivity host = Launcher.open(Launcher.intent()).get();
        AdParams params = new AdParams();
        // Mode 0 wraps the landing URL in an /ad.html click-fee URL that carries url, sn and v.
        // Here v is compared raw, while the tracking URLs below carry v base64-encoded.
        Uri fee = Uri.parse(params.buildClickFeeUrl(host, 0, "http://landing.example/a.html?x=1"));
        assertEquals("/ad.html", fee.getPath());
        assertEquals("http://landing.example/a.html?x=1", fee.getQueryParameter("url"));
        assertEquals(AdManager.getDeviceId(host), decode(fee.getQueryParameter("sn")));
        assertEquals(AdManager.getCompositeV(), fee.getQueryParameter("v"));
        // Mode 1 returns the URL unchanged.
        assertEquals("http://landing.example/a.html", params.buildClickFeeUrl(host, 1, "http://landing.example/a.html"));

        // Each pair is an ad type and the code that ends the extra2 prefix; for example, video
        // expects 0000100000000008 followed by a comma and 14 digits.
        String[][] types = {{"text", "1"}, {"image", "2"}, {"video", "8"}, {"rm", "10"}};
        for (String[] type : types) {
            Uri tracked = Uri.parse(params.appendTrackingParams(host, "http://adserver.example/show?id=2", type[0]));
            assertEquals("0", tracked.getQueryParameter("er"));
            assertEquals(AdManager.getCompositeV(), decode(tracked.getQueryParameter("v")));
            assertTrue(decode(tracked.getQueryParameter("extra2")).matches("000010000000000" + type[1] + ",\\d{14}"));
        }

        // Empty URLs must send nothing; the final count of 3 holds only if these two calls make no
        // request.
        params.sendClickUrl(host, "");
        params.sendShowTrack(host, "", "");
        params.sendClickUrl(host, "http://adserver.example/click?id=1");
        // A show track sends both URLs, and the show URL gets v, er=0 and extra2 appended.
        params.sendShowTrack(host, "http://adserver.example/show?id=2", "http://adserver.example/click?id=3");
        assertTrue(server.await("/click?id=1") != null);
        assertTrue(server.await("/click?id=3") != null);
        assertTrue(server.await("/show?id=2&v=").contains("&er=0&extra2="));
        // The three requests are click 1, click 3 and show 2.
        assertEquals(3, server.requests().size());
        server.stop();
    }

    @Test
    public void adViewDestroyDropsItsWebView() {
        HostActivity host = Launcher.open(Launcher.intent()).get();
        AdView adView = new AdView(host);
        host.setContentView(adView);
        WebView web = adView.webView;
        adView.destroy();
        NavigationTest.idle();
        assertNull(adView.webView);
        assertTrue(shadowOf(web).wasClearViewCalled());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void checkApkInstalledByPackageOrArchive() {
        HostActivity host = Launcher.open(Launcher.intent()).get();
        App2Activity browser = host.browser;
        assertTrue(browser.checkApkInstalled(host, host.getPackageName(), true));
        assertFalse(browser.checkApkInstalled(host, "example.not.installed", true));
        PackageInfo archive = new PackageInfo();
        archive.packageName = host.getPackageName();
        shadowOf(host.getPackageManager()).setPackageArchiveInfo("/sdcard/app.apk", archive);
        assertTrue(browser.checkApkInstalled(host, "/sdcard/app.apk", false));
        assertFalse(browser.checkApkInstalled(host, "/sdcard/other.apk", false));
    }
}
