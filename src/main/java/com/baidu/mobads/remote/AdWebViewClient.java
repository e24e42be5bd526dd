/*
 * Web view client for the landing-page browser in App2Activity. It reports page-load events to the
 * activity's monitor handler and routes link taps through interceptUrl. A shared UrlState tracks
 * the URL being loaded, whether that load has been reported, and whether the last navigation was
 * overridden. onPageStarted resets the state, onLoadResource or onPageFinished reports the first
 * load once, and onPageFinished clears the state for the next page. Reports are JSON objects
 * posted as Messages, and the first two landing reports also expand templated monitor URLs and
 * send them through reportUrl.
 */
package com.baidu.mobads.remote;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

import com.baidu.mobads.remote.util.BaseWebViewClient;
import com.baidu.mobads.remote.util.BrowserWebView;
import com.baidu.mobads.remote.util.Logger;

import org.json.JSONObject;

class AdWebViewClient extends BaseWebViewClient {

    final App2Activity activity;
    final BrowserWebView webView;
    final App2Activity.UrlState urlState;

    AdWebViewClient(App2Activity activity, BrowserWebView webView, App2Activity.UrlState urlState) {
        this.activity = activity;
        this.webView = webView;
        this.urlState = urlState;
    }

    /**
     * Builds the landing report for origUrl, with clk as the when field, and posts it; does
     * nothing when no monitor handler is set. Any exception, including JSON errors, is logged and
     * the remaining steps are skipped.
     */
    private void sendMonitor(String origUrl, int clk) {
        if (activity.monitorHandler != null) {
            try {
                JSONObject mo = new JSONObject();
                mo.put("paramsJson", activity.monitorParams);
                mo.put("obj", origUrl);
                mo.put("ts", "" + System.currentTimeMillis());
                // Post-increment: the report carries the current order and the shared counter
                // moves on, so start and landing reports are numbered in one sequence.
                mo.put("order", activity.orderCounter++);
                mo.put("e75", activity.expMode);
                mo.put("from", activity.fromType);
                mo.put("when", clk);

                if (this.webView != null) {
                    mo.put("height", webView.getContentHeight());
                    mo.put("progress", webView.getProgress());
                }
                // landCount advances only once a load time has been recorded; before that the land
                // key is left out and the counter stays as it is.
                if (activity.lpLoadTime != -1)
                    mo.put("land", ++activity.landCount);
                mo.put("moves", activity.moveCount);
                mo.put("clicks", activity.clickCount);
                mo.put("duration", System.currentTimeMillis() - activity.startTime);
                Message msg = Message.obtain();
                msg.what = 38;
                msg.obj = mo;
                activity.monitorHandler.sendMessage(msg);
                Logger.log(new Object[]{"App2Activity sendMonUrl4bes, land=",
                        activity.landCount});
                // Only the first landing uses key l and the second uses key j from each
                // monitorArray entry; later landings send no templated URLs. Example: landCount 1,
                // an entry whose l value contains {clicks}, and clickCount 3 send that URL with
                // {clicks} replaced by 3.
                if (activity.landCount == 1 || activity.landCount == 2) {
                    String key = (activity.landCount == 1 ? "l" : "j");
                    // The message has already been posted at this point, so a missing array only
                    // skips the templated URLs.
                    if (activity.monitorArray == null)
                        return;
                    for (int i = 0; i < activity.monitorArray.length(); i++) {
                        String murl = activity.monitorArray.getJSONObject(i).optString(key,
                                "");
                        if (!murl.equals("")) {
                            // {urlclicks} is always filled with 0, while the other placeholders
                            // take the activity's live values.
                            murl = murl.replace("{clicks}", "" + activity.clickCount)
                                    .replace("{moves}", "" + activity.moveCount)
                                    .replace("{urlclicks}", "0")
                                    .replace("{lploadtime}", "" + activity.lpLoadTime)
                                    .replace("{duration}", "" + activity.duration);
                            activity.reportUrl(murl);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log("App2Activity.sendFinished exception ",
                        e);
            }
        }
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        try {
            // Reports at most once per page. The first resource whose URL differs from the page
            // URL, on a navigation that was not overridden, records the load time and sends the
            // landing report.
            if (!urlState.reported
                    && !url.equals(urlState.url)
                    && !urlState.overridden) {
                urlState.reported = true;
                // Only the first recorded load time is kept; later pages leave it alone because it
                // is no longer -1.
                if (activity.lpLoadTime == -1)
                    activity.lpLoadTime = (int) (System.currentTimeMillis() - activity.startTime);
                sendMonitor(urlState.url, 0);
            }
            // Stops at the first pattern that url contains and skips the loop once nativeDetected
            // is set, so at most one native report is sent while that flag stays true.
            for (int i = 0; i < App2Activity.NATIVE_PATTERNS.length && !activity.nativeDetected; i++) {
                if (!url.contains(App2Activity.NATIVE_PATTERNS[i]))
                    continue;
                activity.nativeDetected = true;
                // The flag is set even when there is no handler, so the detection is recorded but
                // nothing is reported.
                if (activity.monitorHandler == null)
                    break;
                try {
                    JSONObject mo = new JSONObject();
                    mo.put("paramsJson", activity.monitorParams);
                    // The matched pattern is identified by its index, for example native_2 for the
                    // third entry.
                    mo.put("obj", "native_" + i);
                    mo.put("ts", "" + System.currentTimeMillis());
                    Message msg = Message.obtain();
                    msg.what = 45;
                    msg.obj = mo;
                    activity.monitorHandler.sendMessage(msg);
                } catch (Exception e) {
                }
                break;
            }

            WebView.HitTestResult hit = view.getHitTestResult();
            Logger.log(App2Activity.logTag,
                    "onLoadResource",
                    hit, url);
            // When the last hit test found an element (type above UNKNOWN_TYPE), the resource is
            // passed to interceptUrl with a task that stops loading and a task that does nothing.
            if (hit != null &&
                    hit.getType() > 0) {
                activity.interceptUrl(view, url, new StopLoadingTask(this),
                        new NoopTask(this));

            }

        } catch (Exception e) {
            Logger.log(App2Activity.logTag, e);
        }
    }

    public void onPageFinished(WebView view, String url) {
        // Keyword highlighting runs only after a recorded load, with more than one tab, lpType lu,
        // experiment flag e85 set to 1 and a non-empty keyword.
        if (activity.lpLoadTime != -1
                && activity.actionBar.getTabCount() > 1
                && activity.lpType.equals("lu")
                && activity.experimentParams!=null
                && activity.experimentParams.optString("e85", "").equals("1") &&
                activity.keyword != null && !activity.keyword.equals("")) {
            // highlight the keyword in the page text
            try {
                Logger.log("App2Activity.pageFinish 飘红");
                // Backslashes are escaped before quotes so the keyword survives inside a
                // single-quoted JavaScript literal; for example ab'c becomes ab\'c. Reversing the
                // order would double the backslash added for the quote.
                String kw = activity.keyword.replace("\\", "\\\\").replace("'", "\\'");
                // The script escapes regex metacharacters in the keyword, treats each ; as
                // alternation (a;b matches a or b), and walks the DOM children from last to first.
                // It replaces each matching text node with spans that highlight the matches in
                // orange.
                String js = "javascript:var kw='"
                        + kw
                        + "';var reg=new RegExp('('+kw.replace(/[.*+?^${}()|[\\]\\\\]/g,'\\\\$&').replace(/;/g,'|')+')','g');function countTags(node){var content=node.textContent;if(node.nodeType==3&&reg.test(content)){var parentNode=node.parentNode;innerHtml=parentNode.innerHTML; var mySpan=document.createElement('span');mySpan.innerHTML=content.replace(reg,'<span style=\\'background: #FF9632\\'>$1</span>');parentNode.insertBefore(mySpan,node);parentNode.removeChild(node)}var children=node.childNodes;for(var i=children.length-1;i>=0;i--){countTags(children[i])}}countTags(document.body);";
                webView.loadUrl(js);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        // Covers pages that finish without an earlier report: if the finished URL is the one that
        // started and it was not overridden, the load time is recorded and the page is reported
        // once.
        if (!urlState.overridden
                && urlState.url.equals(url)) {
            if (activity.lpLoadTime == -1)
                activity.lpLoadTime = (int) (System.currentTimeMillis() - activity.startTime);
            if (!urlState.reported) {
                urlState.reported = true;
                sendMonitor(urlState.url, 0);
            }
        }
        // Cleared after every finish so the next onPageStarted begins from a clean state.
        urlState.overridden = false;
        urlState.url = "";
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap bm) {
        super.onPageStarted(view, url, bm);
        if (this.webView != null && url != null)
            this.webView.url = url;
        long ts = System.currentTimeMillis();
        urlState.url = url;
        // A new page starts unreported. The overridden flag is kept, so a navigation flagged in
        // shouldOverrideUrlLoading suppresses this start report.
        urlState.reported = false;
        if (urlState.overridden)
            return;
        if (activity.monitorHandler == null)
            return;
        try {
            JSONObject mo = new JSONObject();
            mo.put("paramsJson", activity.monitorParams);
            mo.put("obj", url);
            // Unlike the landing report, ts here is a number taken at the start of the method, not
            // a string.
            mo.put("ts", ts);
            mo.put("order", activity.orderCounter++);
            if (this.webView != null) {
                mo.put("height", this.webView.getContentHeight());
                mo.put("progress", this.webView.getProgress());
            }
            mo.put("duration", (System.currentTimeMillis() - activity.startTime));
            mo.put("e75", activity.expMode);
            mo.put("from", activity.fromType);
            Message msg = Message.obtain();
            msg.what = 37;
            msg.obj = mo;
            activity.monitorHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Every URL is passed to interceptUrl with a UrlOverrideTask as its second task, and
            // the method returns true so the web view never loads the URL itself.
            activity.interceptUrl(view, url, null, new UrlOverrideTask(this, url));
            WebView.HitTestResult hitResult = view.getHitTestResult();
            // An UNKNOWN_TYPE hit marks the state as overridden, which suppresses the start and
            // landing reports for the next page.
            if (hitResult != null && hitResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                Logger.log(new Object[]{App2Activity.logTag, "AppActivity shouldOverrideUrlLoading and hitType==0"});
                urlState.overridden = true;
            } else {
                Logger.log(App2Activity.logTag, "AppActivity shouldOverrideUrlLoading and hitType!=0, and hit is", hitResult);
            }
        } catch (Exception e) {
            Logger.log(App2Activity.logTag, e);
        }
        return true;
    }


}
