/*
 * Chrome client that mirrors page-load progress into the progress bar, the loading view and the
 * activity's tab title. The bar shows while progress is under 100 and hides at 100. While the
 * loading view is visible and the page has a URL, each update is posted to the handler with what
 * 0, arg1 set to the progress and arg2 set to 1. The tab whose id matches the web view's id gets
 * the page title whenever that title is not blank.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.mobads.remote.util.BrowserWebView;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.widget.LoadingView;

class ProgressClient extends WebChromeClient {
    final App2Activity activity;
    final ProgressBar progressBar;
    final LoadingView loadingView;
    final Handler handler;
    final BrowserWebView webView;

    ProgressClient(App2Activity activity, ProgressBar progressBar, LoadingView loadingView, Handler handler, BrowserWebView webView) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.loadingView = loadingView;
        this.handler = handler;
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so the page does
                // not shift when loading ends.
                this.progressBar.setVisibility(View.INVISIBLE);
            } else {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }

        Logger.log("AppActivity.onProgress url=" + view.getUrl() + " urlprogress=" + newProgress + " loading.v=" + this.loadingView.getVisibility());
        if (this.loadingView != null && this.handler != null && this.loadingView.getVisibility() == View.VISIBLE && this.webView.getUrl() != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = newProgress;
            msg.arg2 = 1;
            this.handler.sendMessage(msg);
        }

        if (activity.actionBar != null) {
            if (this.webView != null && this.webView.getTitle() != null && !this.webView.getTitle().trim().equals("")) {
                activity.actionBar.setTabTitle(this.webView.getId(), this.webView.getTitle());
            }
        }
    }

}
