/*
 * Runnable that tears down an AdView's web view: it stops loading, clears the view, destroys it
 * and drops the reference, logging any exception instead of throwing it.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.Logger;

class AdViewDestroyer implements Runnable {
    final AdView adView;

    AdViewDestroyer(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        try {
            adView.webView.stopLoading();
            adView.webView.clearView();
            adView.webView.destroy();
            adView.webView = null;
            Logger.log("successfully destroy ad webview");
        } catch (Exception e) {
            Logger.log("adview.destroy", e);
        }
    }
}
