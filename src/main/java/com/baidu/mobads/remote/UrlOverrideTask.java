/*
 * Runnable that opens an overridden URL in the web view. It passes a click-fee URL only once the
 * user has clicked in the page, and the literal ignore otherwise.
 */
package com.baidu.mobads.remote;

class UrlOverrideTask implements Runnable {
    final AdWebViewClient parent;
    final String url;

    UrlOverrideTask(AdWebViewClient parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void run() {
        String feeUrl = "ignore";
        if (parent.activity.urlClicked) {
            feeUrl = parent.activity.getClickFeeUrl(url);
        }

        parent.activity.openUrl(parent.webView, url, parent.activity.userTouched, feeUrl);
    }
}
