/*
 * Robolectric tests for the MobadsSdk JavaScript bridge: when it is attached, how
 * getCurrentPosition and watchPosition report fixes and errors to the page, and how clearWatch
 * ends a watch. Page events are read as the last URL the web view loaded, because fireEvent loads
 * javascript: URLs. Location fixes come from Robolectric's shadow location manager.
 */
package com.baidu.mobads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import host.HostActivity;
import host.Launcher;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Fine location alone is enough, since hasSupportedApps accepts either fine or coarse.
     */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Simulates a network-provider fix with accuracy 12, then idles the looper so the listener and
     * the posted page event both run.
     */
    static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(12f);
        location.setTime(System.currentTimeMillis());
        locationManager().simulateLocation(location);
        NavigationTest.idle();
    }

    /** The page event the bridge last fired: the callback's name and its one argument. */
    static String event(WebView web) {
        // The looper is idled first because fireEvent posts its load to the web view.
        NavigationTest.idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Takes the text between the first '(' and the final ')' and reads it as a JSON value, which
     * is the quoted string. It then parses that string as the position object; for example,
     * javascript:onPos("{\"coords\":{…}}") yields the object that holds coords.
     */
    static JSONObject position(String event) throws Exception {
        return new JSONObject(new org.json.JSONTokener(event.substring(event.indexOf('(') + 1, event.length() - 1)).nextValue().toString());
    }

    static HostActivity open() {
        return Launcher.open(Launcher.intent()).get();
    }

    static App2Activity.JsInterface bridge(HostActivity host) {
        return (App2Activity.JsInterface) shadowOf(host.browser.curWebview).getJavascriptInterface("MobadsSdk");
    }

    @Test
    public void bridgeIsOnForWhiteListOrEnabledWithLocationAndBacksOut() {
        // Each case gives curl, enableJSInterface and whether a bridge is expected. The bridge
        // appears for the landing and adserver hosts, and for an ad.html URL whose url parameter
        // points back at adserver. Look-alike hosts that only begin with an allowed name are
        // refused, as are allowed URLs nested in another host's query and other hosts. In the last
        // case the flag is true, but location is not yet granted, so there is still no bridge.
        Object[][] cases = {{"http://landing.example/index.html", false, true},
                {"http://adserver.example/page.html", false, true},
                {"http://adserver.example/ad.html?url=http%3A%2F%2Fadserver.example%2Fx.html", false, true},
                {"http://adserver.example/ad.html?url=http%3A%2F%2Fother.example%2F", false, false},
                {"http://other.example/page.html", false, false},
                {"http://landing.example.other.example/index.html", false, false},
                {"http://adserver.example.other.example/page.html", false, false},
                {"http://adserver.example/ad.html?url=http%3A%2F%2Fadserver.example.other.example%2F", false, false},
                {"http://other.example/?u=http://adserver.example/ad.html?url=http%3A%2F%2Fadserver.example%2F", false, false},
                {"http://other.example/page.html", true, false}};
        for (Object[] c : cases) {
            HostActivity host = Launcher.open(Launcher.intent().putExtra("curl", (String) c[0])
                    .putExtra("enableJSInterface", (Boolean) c[1])).get();
            assertEquals(c[0] + " " + c[1], c[2], bridge(host) != null);
        }
        // Once location is granted, the enable flag attaches the bridge even on a host outside the
        // list.
        grantLocation();
        HostActivity host = Launcher.open(Launcher.intent().putExtra("curl", "http://other.example/page.html")
                .putExtra("enableJSInterface", true)).get();
        bridge(host).onLoaded();
        // backPressed finishes the host and records "backC" as the browser's source.
        bridge(host).backPressed();
        assertTrue(host.isFinishing());
        assertEquals("backC", host.browser.source);
    }

    @Test
    public void getCurrentPositionSendsDevicePosition() throws Exception {
        grantLocation();
        HostActivity host = open();
        bridge(host).getCurrentPosition("onPos", "onErr", "{}");
        // Idling lets the request's setup run before the fix arrives.
        NavigationTest.idle();
        fix(39.9, 116.4);
        String event = event(host.browser.curWebview);
        assertTrue(event, event.startsWith("javascript:onPos("));
        JSONObject coords = position(event).getJSONObject("coords");
        assertEquals(39.9, coords.getDouble("latitude"), 1e-6);
        assertEquals(116.4, coords.getDouble("longitude"), 1e-6);
        assertEquals(12.0, coords.getDouble("accuracy"), 1e-6);
        // A single-shot request stops the client after the first fix.
        assertEquals(false, host.browser.locationClient.isStarted());
    }

    @Test
    public void getCurrentPositionErrors() throws Exception {
        HostActivity host = open();
        bridge(host).getCurrentPosition("onPos", "onErr", "{}");
        // Without permission, the error event carries "no permission" and the client never starts.
        assertEquals("javascript:onErr(\"no permission\")", event(host.browser.curWebview));
        assertEquals(false, host.browser.locationClient.isStarted());

        grantLocation();
        host = open();
        bridge(host).getCurrentPosition("onPos", "onErr", "not json");
        // Options that are not JSON give the error event with an empty string.
        assertEquals("javascript:onErr(\"\")", event(host.browser.curWebview));

        // No fix is simulated, so the timeout task fires on its timer's thread; the loop polls for
        // up to 100 × 50 ms = 5 s.
        bridge(host).getCurrentPosition("onPos", "onErr", "{}");
        for (int i = 0; i < 100 && !event(host.browser.curWebview).contains("timeout"); i++) {
            Thread.sleep(50);
        }
        assertEquals("javascript:onErr(\"timeout\")", event(host.browser.curWebview));
        assertEquals(false, host.browser.locationClient.isStarted());
    }

    @Test
    public void watchPositionUntilClearWatch() throws Exception {
        grantLocation();
        HostActivity host = open();
        WebView web = host.browser.curWebview;
        // A watch keeps the client running, and every fix fires the success event.
        bridge(host).watchPosition("onPos", "onErr", "{\"maximumAge\":0}");
        NavigationTest.idle();
        fix(1.5, 2.5);
        assertEquals(1.5, position(event(web)).getJSONObject("coords").getDouble("latitude"), 1e-6);
        fix(3.5, 4.5);
        assertEquals(3.5, position(event(web)).getJSONObject("coords").getDouble("latitude"), 1e-6);

        bridge(host).clearWatch();
        NavigationTest.idle();
        assertEquals(false, host.browser.locationClient.isStarted());
        // After clearWatch, a new fix fires no event, so the last event still holds latitude 3.5.
        fix(5.5, 6.5);
        assertEquals(3.5, position(event(web)).getJSONObject("coords").getDouble("latitude"), 1e-6);
    }
}
