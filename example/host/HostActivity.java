package host;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.mobads.remote.App2Activity;

/** The host app's part: an Activity that runs the browser and hands it its three calls. */
public class HostActivity extends Activity {
    public App2Activity browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browser = new App2Activity(this);
        browser.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The browser sees the key first; the Activity's default handling runs only when the
        // browser does not consume it.
        return browser.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Browser teardown runs before super.onDestroy, while the Activity is not yet destroyed.
        browser.onDestroy();
        super.onDestroy();
    }
}
