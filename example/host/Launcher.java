package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import adserver.AdServerStub;

import java.net.URLDecoder;

/**
 * The start command runs this under Robolectric: the ad-server stand-in comes up, the host activity opens the
 * browser with the intent extras given as -D properties, the page loads, back is pressed, the activity is
 * destroyed, and what the web view loaded and what the server received are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Every monitor URL carries this same query, one brace placeholder per measured value.
     */
    static final String TEMPLATE = "c={clicks}&m={moves}&u={urlclicks}&t={lploadtime}&d={duration}";

    /**
     * Each extra can be overridden by a -D property of the same name. title and exp2 have no
     * default and go in as null when unset. Boolean.getBoolean makes enableJSInterface false
     * unless set.
     */
    public static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra("curl", System.getProperty("curl", "http://landing.example/index.html"))
                .putExtra("monitor", System.getProperty("monitor", "{\"adid\":1001,\"lptype\":\"lu\"}"))
                .putExtra("mon", System.getProperty("mon", "[{\"l\":\"http://adserver.example/mon/l?" + TEMPLATE + "\","
                        + "\"j\":\"http://adserver.example/mon/j?" + TEMPLATE + "\","
                        + "\"f\":\"http://adserver.example/mon/f?" + TEMPLATE + "\"}]"))
                .putExtra("title", System.getProperty("title"))
                .putExtra("exp2", System.getProperty("exp2"))
                .putExtra("orientation", Integer.getInteger("orientation", 1))
                .putExtra("isFullScreen", Boolean.parseBoolean(System.getProperty("isFullScreen", "true")))
                .putExtra("enableJSInterface", Boolean.getBoolean("enableJSInterface"))
                .putExtra("from", Integer.getInteger("from", 0))
                .putExtra("e75", Integer.getInteger("e75", 1));
    }

    /** Opens the host activity on a device that, like a real one, has an ANDROID_ID. */
    public static ActivityController<HostActivity> open(Intent intent) {
        // The id is written before the activity is set up, so anything that reads the device id
        // during onCreate finds this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3c2a1b9e8d7c6a");
        return Robolectric.buildActivity(HostActivity.class, intent).setup();
    }

    /** What the web engine does for a page: started, a resource, progress, finished. */
    public static void loadPage(WebView web, String url) {
        // Robolectric's WebView shadow fires none of these callbacks itself, so they are driven
        // here in the engine's usual order.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        shadowOf(web).getWebViewClient().onLoadResource(web, url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Runs the tasks the callbacks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        AdServerStub server = new AdServerStub();
        ActivityController<HostActivity> host = open(intent());
        WebView web = host.get().browser.curWebview;
        loadPage(web, shadowOf(web).getLastLoadedUrl());
        System.out.println("loaded: " + shadowOf(web).getLastLoadedUrl() + " " + shadowOf(web).getLastAdditionalHttpHeaders());
        // Back is pressed before the lifecycle teardown, so the browser handles it while it is
        // still open.
        host.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for a request containing type=39. The sleep after it gives later requests time to
        // arrive before the list is printed.
        server.await("type=39");
        Thread.sleep(500);
        for (String request : server.requests()) {
            System.out.println("server got: " + URLDecoder.decode(request, "UTF-8"));
        }
        server.stop();
    }
}
