/*
 * Runnable that stops loading in its AdWebViewClient's web view; onLoadResource passes it to
 * interceptUrl.
 */
package com.baidu.mobads.remote;

class StopLoadingTask implements Runnable {
    final AdWebViewClient parent;

    StopLoadingTask(AdWebViewClient parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.webView.stopLoading();
    }
}
