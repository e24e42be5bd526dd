/*
 * Runs an in-app landing-page browser on behalf of a host Activity that it wraps rather than
 * extends, so the host must forward onCreate, onDestroy and onKeyDown to it. onCreate reads
 * display and monitoring options from the launching Intent. It hands external, audio and video
 * URLs to other apps and finishes; otherwise it builds a container with an action bar, a web area
 * and a bottom bar, and opens the first URL as a tab. Each tab is created by createWebLayout,
 * which also makes it curWebview, the view that later loads, back presses and reloads act on.
 * Click, move and URL-click counters gathered during the session are sent from onDestroy as one
 * monitor message plus per-URL reports.
 */
package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.baidu.location.LocServiceMode;
import com.baidu.location.LocationClient;
import com.baidu.mobads.remote.ui.ActionBarView;
import com.baidu.mobads.remote.ui.BottomBarView;
import com.baidu.mobads.remote.ui.TabManager;
import com.baidu.mobads.remote.widget.LoadingView;
import com.baidu.mobads.remote.util.AdLog;
import com.baidu.mobads.remote.util.BrowserWebView;
import com.baidu.mobads.remote.util.SdkUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App2Activity {
    static final String logTag = App2Activity.class.getSimpleName();
    static String[] NATIVE_PATTERNS = new String[]{
            "leadserver.example/service/api/leads/add.html",
            "landing.example/result.php"
    };

    /**
     * Host Activity that supplies the window, the Intent extras and the Context for every view
     * built here; finishing it ends the session.
     */
    final public Activity proxyActivity;
    RelativeLayout container;
    private Handler messageHandler;
    public Handler actionBarHandler;

    private LoadingView loadingView;
    /**
     * Web view of the most recently created tab, assigned only in createWebLayout; loads, back
     * navigation, reload and onDestroy all act on this view.
     */
    public BrowserWebView curWebview;
    RelativeLayout.LayoutParams webLayoutParams;
    public LocationClient locationClient;
    JSONArray monitorArray;

    /**
     * Both scales compare the window to a 640x960 baseline; a window 1920 px high gives
     * heightScale 2.0, so each bar becomes 154 px tall.
     */
    float heightScale = 1.0f;
    float widthScale = 1.0f;
    /**
     * Tab wrappers keyed by their web view id; onDestroy walks every entry to stop and destroy
     * each web view.
     */
    Map<Integer, RelativeLayout> tabViews = new HashMap<Integer, RelativeLayout>();
    BottomBarView bottomBar = null;
    Handler uiHandler = new Handler();
    ActionBarView actionBar;
    Handler monitorHandler = null;
    boolean initialized = false;
    String keyword = "";

    /**
     * Incremented for each monitor message sent, so the receiver can order events.
     */
    int orderCounter = 0;

    JSONObject monitorParams = new JSONObject();
    int fromType = 0;
    long startTime = 0;
    int clickCount = 0;
    int moveCount = 0;
    int urlClickCount = 0;
    /**
     * Reported as -1 when nothing has set a landing-page load time.
     */
    int lpLoadTime = -1;
    int duration = 0;
    int landCount = 0;
    /**
     * Read from the "e75" extra, then remapped in onCreate (1 becomes 2; 2 becomes 3 with
     * expSubMode 1), so the remapped value is what gets reported.
     */
    int expMode = 1;
    int expSubMode = 0;
    JSONObject experimentParams = new JSONObject();
    int adId = -1;

    /**
     * Five action-bar click counters, reported in onDestroy as keys a0 to a4.
     */
    public int[] actionBarClks = new int[5];
    boolean isLoading = false;
    boolean urlClicked = false;
    boolean userTouched = false;
    boolean nativeDetected = false;
    int maxTabCount = 1;
    String source = "barC";
    String[] tabUrls = new String[4];

    /**
     * Starts from the "enableJSInterface" extra and is forced off in onCreate when location
     * support is missing or the host supplies its own location API.
     */
    private boolean jsInterfaceEnabled = false;
    /**
     * Each pattern is anchored with ^ and uses a lookahead so the host must end at a path, query
     * or fragment boundary; a longer host that only starts with the same name does not match. The
     * first pattern excludes the /ad.html path, which the second accepts only when its url
     * parameter points back at the same host.
     */
    private static String[] whiteListPatterns = {
            "^http://adserver\\.example(?=[/?#]|$)(?!/ad.html)",
            "^http://adserver\\.example/ad\\.html\\?url=http%3A%2F%2Fadserver\\.example(?=%2F|%3F|&|$)",
            "^http://landing\\.example(?=[/?#]|$)"
    };
    // 安装包路径 -> 包名
    private static Map<String, String> packageNameCache = new HashMap<String, String>();
    /**
     * Filled from "lptype" in the monitor extra; stays empty if that JSON is missing or invalid.
     */
    String lpType = "";

    /**
     * Integer division is avoided by the 1.0 factor, so a 720-wide window gives widthScale 1.125
     * rather than 1.
     */
    public App2Activity(Activity mActivity) {
        heightScale = (float) (1.0 * AdManager.getWindowHeight(mActivity) / 960.0);
        widthScale = (float) (1.0 * AdManager.getWindowWidth(mActivity) / 640.0);
        proxyActivity = mActivity;
    }

    /**
     * External URLs leave the web view: audio and video go to a system player by MIME type,
     * anything else to SdkUtils.openExternalUrl, then onExternal runs. Internal URLs only run
     * onLoadUrl. Either callback may be null, and any failure, such as no app handling the Intent,
     * is logged and swallowed.
     */
    void interceptUrl(WebView webview, String url, Runnable onExternal, Runnable onLoadUrl) {
        try {
            if (BrowserWebView.isExternalUrl(url)) {
                AdLog.logValues(new Object[]{logTag, "AppActivity.browser external"});

                //音频和视频交给系统播放器
                if (BrowserWebView.isAudioUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    webview.getContext().startActivity(intent);
                } else if (BrowserWebView.isVideoUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    webview.getContext().startActivity(intent);
                } else {
                    SdkUtils.openExternalUrl(webview.getContext(), url);
                }

                if (onExternal != null) {
                    onExternal.run();
                }
            } else {
                AdLog.logValues(new Object[]{logTag, "AppActivity.browser internal"});
                if (onLoadUrl != null) {
                    onLoadUrl.run();
                }
            }
        } catch (Exception e) {
            AdLog.logError(logTag, e);
        }
    }

    String getClickFeeUrl(String url) {
        return new AdParams().buildClickFeeUrl(proxyActivity, 0, url);
    }

    /**
     * openNewTab runs first so curWebview becomes the new tab before loading; when the tab limit
     * is reached, no tab is created and the URL loads into the current view instead.
     */
    void openUrl(WebView webview, String url, boolean bUseDefaultReferer, String referer) {
        openNewTab(url);
        loadUrlWithReferer(webview, url, bUseDefaultReferer, referer);
    }

    /**
     * Loads into curWebview; the webview argument is only checked for null. Each pending
     * urlClicked flag adds one to urlClickCount and is then cleared, so one click counts once.
     * referer must not be null, since it is compared with the "ignore" marker before any try
     * block.
     */
    private void loadUrlWithReferer(WebView webview, String url, boolean bUseDefaultReferer, String referer) {
        if (webview != null) {
            if (urlClicked) {
                urlClickCount++;
                urlClicked = false;
            }
            // Default-referer mode with the "ignore" marker loads with no extra headers; every
            // other case sends an explicit Referer header.
            if (bUseDefaultReferer && referer.equals("ignore")) {
                try {
                    curWebview.loadUrl(url);
                    AdLog.logMessage("App2Activity.loadUrl.referer=default");
                } catch (Exception e) {

                }
            } else {
                try {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    if (referer.equals("ignore")) {
                        extraHeaders.put("Referer", "http://adserver.example/" + AdManager.getAppPackage(proxyActivity));
                    } else {
                        extraHeaders.put("Referer", referer);
                    }
                    AdLog.logMessage("App2Activity.loadUrl.referer:" + extraHeaders.get("Referer"));
                    // loadUrl(String, Map) is looked up reflectively; if the lookup or the call
                    // fails, the catch below retries with a plain loadUrl and no Referer.
                    Method m = curWebview.getClass().getMethod("loadUrl", new Class[]{String.class, Map.class});
                    m.invoke(curWebview, new Object[]{url, extraHeaders});
                } catch (Exception e) {
                    try {
                        curWebview.loadUrl(url);
                    } catch (Exception e2) {
                        AdLog.logMessage("AppActivity:error cannot set referer :" + e2);
                    }
                }
            }
        }
    }


    /**
     * Patterns are compiled on every call and matched with find(), case-insensitive; the first
     * match ends the loop.
     */
    private boolean isInWhiteList(String url) {
        boolean m = false;
        for (String x : whiteListPatterns) {
            Pattern p = Pattern.compile(x, Pattern.CASE_INSENSITIVE);
            if (p.matcher(url).find()) {
                m = true;
                break;
            }
        }
        return m;
    }

    /**
     * Child order matters: the web view is added first at index 0, which onDestroy relies on when
     * it casts getChildAt(0). The progress bar and the loading overlay follow it.
     */
    private RelativeLayout createWebLayout(String url) {
        RelativeLayout wrapper = new RelativeLayout(proxyActivity);
        final ProgressBar pgb = new ProgressBar(proxyActivity, null, android.R.attr.progressBarStyleHorizontal);
        pgb.setMax(100);
        final UrlState urlState = new UrlState();
        final BrowserWebView webview = new BrowserWebView(this.proxyActivity, false, true);
        // The "MobadsSdk" bridge is exposed to page script only when the Intent enabled it or the
        // URL matches the white list.
        if (jsInterfaceEnabled || this.isInWhiteList(url)) {
            webview.addJavascriptInterface(new JsInterface(proxyActivity, webview), "MobadsSdk");
            AdLog.logValues(new Object[]{"AppActivity.onCreate url is in white list:", url});
        } else {
            AdLog.logValues(new Object[]{"AppActivity.onCreate url is in white list:", url});
        }

        webview.url = url;
        // Ids come from the shared TabManager counter, so each tab is distinct; the same id keys
        // tabViews and the action-bar tab.
        webview.setId(TabManager.nextId++); //获得新的id编号
        final LoadingView loadingView = new LoadingView(this.proxyActivity, webview);
        final Handler handler = loadingView.getLoadingHandler();

        AdLog.logMessage("AppActivity.initWebViewAndLoading...");
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);

        webview.setWebChromeClient(new ProgressClient(this, pgb, loadingView, handler, webview));

        webview.setOnTouchListener(new TouchTracker(this, webview, loadingView));
        webview.setWebViewClient(new AdWebViewClient(this, webview, urlState));
        LayoutParams lpProgressBar = null;
        DisplayMetrics dm = new DisplayMetrics();
        proxyActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Progress bar height is 4 dp; at density 3.0 it is 12 px.
        lpProgressBar = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (4.0f * dm.density));

        wrapper.addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapper.addView(pgb, lpProgressBar);
        wrapper.addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Setting curWebview here is a side effect that openNewTab reads right after this returns.
        this.curWebview = webview;

        return wrapper;
    }

    private void initActionBar() {
        actionBar = new ActionBarView(proxyActivity, this.messageHandler);
        // Id 1002 is what the web area's BELOW rule in onCreate refers to.
        actionBar.setId(1002);
    }

    /**
     * Per-tab URL state shared with that tab's AdWebViewClient.
     */
    class UrlState {
        boolean overridden = false;
        String url = "";
        boolean reported = false;
    }

    /**
     * WebView calls bridge methods on a background thread, so methods that touch the location
     * client post Runnables to uiHandler instead of acting directly.
     */
    class JsInterface extends JsInterfaceParent {
        final App2Activity activity = App2Activity.this;

        JsInterface(Context context, BrowserWebView webview) {
            super(context, webview);
        }

        /**
         * Builds an object shaped like a browser geolocation position. For
         * {"content":{"radius":30,"point":{"x":116.3,"y":39.9}}} it gives accuracy 30, longitude
         * 116.3 and latitude 39.9; absent numbers default to 0, but a missing content or point
         * object throws JSONException.
         */
        final JSONObject buildGeoPosition(String strJson) throws JSONException {
            JSONObject geoPosition = new JSONObject();
            AdLog.logValues(new Object[]{"genGeoPosition", strJson});
            JSONObject geoObj = new JSONObject(strJson);
            JSONObject coords = new JSONObject();
            geoPosition.put("timestamp", System.currentTimeMillis());
            geoPosition.put("coords", coords);
            coords.put("accuracy", geoObj.getJSONObject("content").optDouble("radius", 0.0d));
            JSONObject point = geoObj.getJSONObject("content").getJSONObject("point");
            coords.put("longitude", point.optDouble("x", 0.0d));
            coords.put("latitude", point.optDouble("y", 0.0d));
            return geoPosition;
        }

        /**
         * Stops the client first so the new mode, GPS setting and interval apply on its next
         * start. GPS is opened only when the page asks for high accuracy and the app holds
         * fine-location permission; maximumAge becomes the time span, 5000 by default.
         */
        final void configureLocation(String successCallback, String failureCallback, String optStr, boolean singleLocation) throws JSONException {
            JSONObject optObj = new JSONObject(optStr);
            locationClient.stop();
            if (singleLocation) {
                locationClient.setServiceMode(LocServiceMode.Background);
            } else {
                locationClient.setServiceMode(LocServiceMode.Immediat);
            }
            if (optObj.optBoolean("enableHighAccuracy", false) && SdkUtils.hasPermission(proxyActivity, "android.permission.ACCESS_FINE_LOCATION")) {
                locationClient.openGPS();
            } else {
                locationClient.closeGPS();
            }
            locationClient.setProdName(optObj.optString("prodName", "mobads"));
            locationClient.setCoorType(optObj.optString("coorType", "bd09ll"));
            locationClient.setTimeSpan(optObj.optInt("maximumAge", 5000));
        }

        @JavascriptInterface
        public void backPressed() {
            // "backC" is sent as the obj field of the closing monitor message.
            source = "backC";
            proxyActivity.finish();
        }

        @JavascriptInterface
        public void clearWatch() {
            uiHandler.post(new ClearWatchRunnable(this));
        }

        @JavascriptInterface
        public void getCurrentPosition(String successCallback, String failureCallback, String geoOptions) {
            AdLog.logMessage("getCurrentPosition");
            uiHandler.post(new LocationTask(this, failureCallback, successCallback, geoOptions));
        }

        @JavascriptInterface
        public void onLoaded() {
            try {
                AdLog.logValues(new Object[]{logTag, "onLoaded"});
            } catch (Exception e) {
                AdLog.logException(e);
            }
        }

        @JavascriptInterface
        public void watchPosition(String successCallback, String failureCallback, String geoOptions) {
            AdLog.logMessage("watchPosition");
            uiHandler.post(new WatchPositionRunnable(this, failureCallback, successCallback, geoOptions));
        }
    }

    /**
     * Accepts either a package name or a path to an archive file. Archive paths are parsed once
     * and cached by path; unparsable files are not cached and are parsed again on each call. A
     * null or empty package name yields false. MATCH_UNINSTALLED_PACKAGES also counts apps removed
     * with their data kept.
     */
    public boolean checkApkInstalled(Context context, String urlOrPkgname, boolean bIsPackageName) {
        boolean ret = false;
        String pkname = null;
        if (bIsPackageName) {
            pkname = urlOrPkgname;
        } else {
            pkname = packageNameCache.get(urlOrPkgname);
            if (pkname == null) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = proxyActivity.getPackageManager().getPackageArchiveInfo(urlOrPkgname, 0);
                } catch (Exception e) {
                }
                if (packageInfo != null) {
                    pkname = packageInfo.packageName;
                    packageNameCache.put(urlOrPkgname, pkname);
                }
            }
        }
        if (pkname != null && !"".equals(pkname)) {
            try {
                context.getPackageManager().getApplicationInfo(pkname, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                ret = true;
            } catch (PackageManager.NameNotFoundException e2) {
            }
        }
        return ret;
    }

    /**
     * Each report runs on its own new thread, so callers such as onDestroy do not block on the
     * network.
     */
    final void reportUrl(String url) {
        new MonUrlThread(this, url).start();
    }

    /**
     * Returns the referer for the new page: the previous current view's URL, or "ignore" when none
     * exists. Below the limit it builds a tab, which also replaces curWebview, and swaps it into
     * the container.
     */
    final String openNewTab(String url) {
        String sReferer = this.curWebview == null ? "ignore" : this.curWebview.url;
        if (actionBar.getTabCount() < ActionBarView.maxTabCount) {
            RelativeLayout newTabView;
            newTabView = createWebLayout(url);
            // Container children are action bar (0), bottom bar (1) and the shown tab (2), so only
            // one tab is attached at a time; the removed tab stays in tabViews.
            if (this.container.getChildCount() >= 3) {
                this.container.removeViewAt(2);
            }
            actionBar.addTab(proxyActivity, this.curWebview.getId(), this.curWebview.getTitle());
            tabViews.put(this.curWebview.getId(), newTabView);
            this.container.addView(tabViews.get(this.curWebview.getId()), webLayoutParams);
            int numTabCount = actionBar.getTabCount();
            // maxTabCount records the peak tab count for the closing report.
            if (numTabCount > maxTabCount) {
                maxTabCount = numTabCount;
            }
        }
        return sReferer;
    }

    /**
     * Requires actionBar and bottomBar to exist already, which is why onCreate calls initActionBar
     * and initBottomBar first.
     */
    private void initBottomLayout() {
        RelativeLayout.LayoutParams layoutParams;
        container = new RelativeLayout(proxyActivity);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (77.0f * heightScale));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(actionBar, layoutParams);
        if (expMode == 1) { // no actionbar
            actionBar.setVisibility(View.GONE);
        }
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (77.0f * heightScale));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(bottomBar, layoutParams);
    }

    /**
     * Id 1001 is what the web area's ABOVE rule in onCreate refers to.
     */
    private void initBottomBar() {
        bottomBar = new BottomBarView(this, loadingView, expMode);
        bottomBar.setBackgroundColor(Color.rgb(209, 209, 209));
        bottomBar.setId(1001);
    }

    public void onCreate(Bundle savedInstanceState) {
        AdLog.logValues(new Object[]{logTag, "onCreate:" + proxyActivity});
        proxyActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation defaults to 1 (portrait); any other value gives landscape.
        int orientationType = proxyActivity.getIntent().getIntExtra("orientation", 1);
        if (orientationType == 1) {
            AdLog.logMessage("AppActivity.onCreate portrait");
            proxyActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            proxyActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            AdLog.logMessage("AppActivity.onCreate landscape");
        }
        startTime = System.currentTimeMillis();

        try {
            boolean requestFullScreen = true;
            requestFullScreen = proxyActivity.getIntent().getBooleanExtra("isFullScreen", true);
            if (requestFullScreen) {
                proxyActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            jsInterfaceEnabled = proxyActivity.getIntent().getBooleanExtra("enableJSInterface", false);
        } catch (Exception e) {
            AdLog.logValues(new Object[]{logTag, "exception when getIntent"});
        }

        try {
            // A missing extra makes the JSONObject constructor throw, leaving the defaults of
            // monitorParams, adId and lpType in place.
            String monitorStr = proxyActivity.getIntent().getStringExtra("monitor");
            monitorParams = new JSONObject(monitorStr);
            adId = monitorParams.optInt("adid");
            lpType = monitorParams.optString("lptype", "");
        } catch (Exception e2) {
            AdLog.logError("App2Activity.onCreate exception:", e2);
        }

        try {
            String monStr = proxyActivity.getIntent().getStringExtra("mon");
            AdLog.logValues(new Object[]{"App2Activity.onCreate: monStr is ", monStr});
            // monitorArray stays null on failure, and onDestroy checks for that.
            monitorArray = new JSONArray(monStr);
        } catch (Exception e2) {
            AdLog.logError("App2Activity.onCreate exception:", e2);
        }

        try {
            fromType = proxyActivity.getIntent().getIntExtra("from", 0);
            keyword = proxyActivity.getIntent().getStringExtra("title");
            expMode = proxyActivity.getIntent().getIntExtra("e75", 1);
            experimentParams = new JSONObject(proxyActivity.getIntent().getStringExtra("exp2"));
        } catch (Exception e3) {
            //nothing
        }

        // The remap runs before the bars are built, so BottomBarView receives the remapped mode.
        if (expMode == 1) { //map old exp to old new exp
            expMode = 2;
        } else if (expMode == 2) {
            expMode = 3;
            expSubMode = 1;
        }

        int hasLocationApi = 0;
        // If the host's class loader can build the location class, hasLocationApi is 1 and no
        // client is kept here. Otherwise a client is created from this SDK's own copy and stored
        // in locationClient.
        try { //先通过classloader判断是否已经存在baidu location。如果不存在的话，则实例化LocationClient
            AdView.getProxyLoader().loadClass("com.baidu.location.LocationClient").getConstructor(
                    new Class[]{Context.class}).newInstance(new Object[]{proxyActivity.getApplication()});
            hasLocationApi = 1;
        } catch (Exception e) {
            AdLog.logMessage("AppActivity:媒体app没有嵌入百度地图定位api");
            //反射调用，确保是可用
            try {
                Constructor<?> c = Class.forName("com.baidu.location.LocationClient").getConstructor(
                        new Class[]{Context.class});

                AdLog.logMessage("AppActivity.onCreate getConstructor");
                c.newInstance(new Object[]{proxyActivity.getApplication()});
                AdLog.logMessage("AppActivity.onCreate new remote instance");
                locationClient = new LocationClient(proxyActivity.getApplication());
                hasLocationApi = 0;
            } catch (Exception e2) {
                AdLog.logError("AppActivity locationClient被混淆", e2);
            }
        }

        // The JS interface is disabled unless location is a supported feature and the SDK's own
        // client is in use.
        if (!AdManager.hasSupportedApps(proxyActivity, AdManager.FEATURE_LOCATION) || hasLocationApi != 0) {
            jsInterfaceEnabled = false;
        }

        String url = proxyActivity.getIntent().getStringExtra("curl");
        if (BrowserWebView.isExternalUrl(url)) {
            AdLog.logValues(new Object[]{logTag, "AppActivity.browser external"});

            if (BrowserWebView.isAudioUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "audio/*");
                proxyActivity.startActivity(intent);
            } else if (BrowserWebView.isVideoUrl(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                proxyActivity.startActivity(intent);
            } else {
                SdkUtils.openExternalUrl(proxyActivity, url);
            }

            // Nothing else is set up on this path, so monitorHandler stays null and onDestroy
            // sends no report.
            proxyActivity.finish();
        } else {
            if (fromType == 1) {
                TabManager.openedUrls.remove(url);
            }

            // Handlers are created before initActionBar, which passes messageHandler into the
            // ActionBarView.
            monitorHandler = TabManager.createHandler(proxyActivity);
            messageHandler = new TabHandler(this);
            actionBarHandler = new ClickHandler(this, url);

            // The web area fills the space between the action bar (1002) and the bottom bar
            // (1001).
            webLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webLayoutParams.addRule(RelativeLayout.ABOVE, 1001);
            webLayoutParams.addRule(RelativeLayout.BELOW, 1002);

            this.initActionBar(); //初始化并设置id
            this.initBottomBar();
            this.initBottomLayout();

            //将url加入tab
            this.openNewTab(url);
            // The first load always sends an explicit Referer, because bUseDefaultReferer is
            // false.
            loadUrlWithReferer(this.curWebview, url, false, "http://adserver.example/" + AdManager.getAppPackage(proxyActivity));
            AdLog.logMessage("App2Activity.loadUrl:" + url);

            // The content view is set only after the first tab is attached to the container.
            proxyActivity.setContentView(container);// layout

            if (expMode == 3) {
                new Thread(new KeyValueFetcher(this)).start();
            }
        }
    }

    /**
     * Runs only when onCreate took the in-app path, the only path that sets monitorHandler.
     */
    public void onDestroy() {
        if (monitorHandler != null) {

            try {
                JSONObject paramsJson = new JSONObject();
                paramsJson.put("paramsJson", monitorParams);
                paramsJson.put("obj", source);
                paramsJson.put("ts", "" + System.currentTimeMillis());
                paramsJson.put("order", orderCounter++);
                if (curWebview != null) {
                    paramsJson.put("height", curWebview.getContentHeight());
                    paramsJson.put("progress", curWebview.getProgress());
                } else {
                    paramsJson.put("height", 0);
                    paramsJson.put("progress", 0);
                }
                paramsJson.put("moves", moveCount);
                paramsJson.put("clicks", clickCount);
                paramsJson.put("urlclicks", urlClickCount);
                paramsJson.put("lploadtime", lpLoadTime);
                // This duration is elapsed session time; the per-URL reports below fill {duration}
                // from the duration field instead.
                paramsJson.put("duration", System.currentTimeMillis() - this.startTime);
                for (int i = 0; i < this.actionBarClks.length; i++) {
                    paramsJson.put("a" + i, this.actionBarClks[i]);
                }
                paramsJson.put("e75", expMode);
                paramsJson.put("e75_3", expSubMode);
                paramsJson.put("from", fromType);
                paramsJson.put("maxTabs", maxTabCount);

                Message endAppMessage = Message.obtain();
                // Message code 39 is how the TabManager handler recognises the end-of-session
                // report.
                endAppMessage.what = 39;
                endAppMessage.obj = paramsJson;
                monitorHandler.sendMessage(endAppMessage);

                if (monitorArray != null) {
                    for (int i = 0; i < monitorArray.length(); ++i) { //相当于urlClicks变为0
                        String f = monitorArray.getJSONObject(i).optString("f", "");
                        if (!f.equals("")) {
                            f = f.replace("{clicks}", "" + clickCount);
                            f = f.replace("{moves}", "" + moveCount);
                            f = f.replace("{urlclicks}", "0");
                            f = f.replace("{lploadtime}", "" + lpLoadTime);
                            f = f.replace("{duration}", "" + duration);
                            reportUrl(f);
                        }
                    }
                }
            } catch (Exception e) {
                AdLog.logError("App2Activity.onDestroy", e);
            }

            // Teardown is in its own try so a failed report does not leave web views running.
            try {
                curWebview.setVisibility(View.GONE);
                AdLog.logValues(new Object[]{logTag, "onDestroy"});
                if (locationClient != null) {
                    locationClient.stop();
                }
                for (RelativeLayout tab : tabViews.values()) {
                    // Relies on createWebLayout adding the web view as child 0 of every tab
                    // wrapper.
                    BrowserWebView web = (BrowserWebView) tab.getChildAt(0);
                    web.stopLoading();
                    web.destroy();
                }
            } catch (Exception e) {
                AdLog.logError(logTag, e);
            }
        }
    }

    /**
     * Back goes to the previous page in the current tab; with no history it closes that tab, and
     * finishes the Activity with source "backC" when removeTab returns 0. Back is always consumed,
     * R reloads, and an exception returns false so the system handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { //back事件
        boolean ret = false;
        try {
            AdLog.logValues(logTag, keyCode + "|" + event, curWebview.canGoBack());
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (curWebview.canGoBack()) {
                    curWebview.goBack();
                    ret = true;
                } else {
                    if (this.actionBar.removeTab(curWebview.getId()) == 0) {
                        source = "backC";
                        proxyActivity.finish();
                    }
                    ret = true;
                }
            } else if ((keyCode == KeyEvent.KEYCODE_R)) {
                curWebview.reload();
                ret = true;
            }
        } catch (Exception e) {
            AdLog.logError(logTag, e);
        }

        return ret;
    }
}
