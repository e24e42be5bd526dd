/*
 * A RelativeLayout that holds one full-size BrowserWebView with a transparent background and
 * JavaScript enabled. destroy does no teardown itself; it posts AdViewDestroyer to this view's
 * queue.
 */
package com.baidu.mobads.remote;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.mobads.remote.util.BrowserWebView;

public class AdView extends RelativeLayout {
    BrowserWebView webView;

    public AdView(Context context) {
        super(context);
        webView = new BrowserWebView(context, true, true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        post(new AdViewDestroyer(this));
    }

    /**
     * Returns the parent of this class's loader, not the loader itself.
     */
    static ClassLoader getProxyLoader() {
        return AdView.class.getClassLoader().getParent();
    }
}
