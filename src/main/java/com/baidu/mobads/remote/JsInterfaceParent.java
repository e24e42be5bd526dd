/*
 * Base for the page bridge. fireEvent turns an event name and one string argument into a
 * javascript: URL and posts its loading to the web view, so the script runs on that view's thread.
 */
package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.util.BrowserWebView;

import org.json.JSONObject;

class JsInterfaceParent {
    final Context context;
    final BrowserWebView webView;

    JsInterfaceParent(Context context, BrowserWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    void fireEvent(String event, String data) {
        // JSONObject.quote turns data into a quoted JavaScript string, so event onErr with data
        // timeout loads javascript:onErr("timeout").
        webView.post(new EventTask(webView, "javascript:" + event + "(" + JSONObject.quote(data) + ")"));
    }

    static class EventTask implements Runnable {
        final BrowserWebView webView;
        final String script;

        EventTask(BrowserWebView webView, String script) {
            this.webView = webView;
            this.script = script;
        }

        @Override
        public void run() {
            webView.loadUrl(script);
        }
    }
}
