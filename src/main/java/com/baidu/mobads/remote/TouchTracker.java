/*
 * Touch listener on the landing web view that counts taps and drags for the monitor reports. A
 * gesture starts as click on ACTION_DOWN and becomes move on any ACTION_MOVE. On ACTION_UP it adds
 * to clickCount (and sets urlClicked) or to moveCount. Every touch sets userTouched, and the
 * listener returns false so the web view still handles the event.
 */
package com.baidu.mobads.remote;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.remote.util.BrowserWebView;
import com.baidu.mobads.remote.util.Logger;
import com.baidu.mobads.remote.widget.LoadingView;

class TouchTracker implements View.OnTouchListener {
    final App2Activity activity;
    final BrowserWebView webView;
    final LoadingView loadingView;
    String touchAction;

    TouchTracker(App2Activity activity, BrowserWebView webView, LoadingView loadingView) {
        this.activity = activity;
        this.webView = webView;
        this.loadingView = loadingView;
        this.touchAction = "click";
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.userTouched = true;
        int progress = this.webView.getProgress();
        // The loading view is hidden at progress 0 or above 25; for example it stays visible at 10
        // and is hidden at 30.
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE && (progress == 0 || progress > 25)) {
            this.loadingView.setVisibility(View.GONE);
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchAction = "click";
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touchAction = "move";
                    break;
                case MotionEvent.ACTION_UP:
                    // A single ACTION_MOVE is enough to count the whole gesture as a move.
                    if (this.touchAction.equals("click")) {
                        activity.clickCount++;
                        activity.urlClicked = true;
                    } else if (this.touchAction.equals("move")) {
                        activity.moveCount++;
                    }
                    break;
            }
            Logger.log("webview.onTouch:" + this.touchAction);
        } catch (Exception e) {
            Logger.log("AppActivity.onTouch:" + e);
        }
        return false;
    }

}
