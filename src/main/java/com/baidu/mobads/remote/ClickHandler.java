/*
 * Handler that opens keyword and tab links for App2Activity in the current web view, passing the
 * click-tracking URL derived from the stored url. what 0 with arg1 2 opens a search for the
 * activity's keyword. what 1 opens the tab URL at index arg1, or hands tel: and external URLs to
 * an outside app. Failures are caught; the search branch drops them silently.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.remote.util.BrowserWebView;
import com.baidu.mobads.remote.util.SdkUtils;
import com.baidu.mobads.remote.util.Logger;

import java.net.URLEncoder;

class ClickHandler extends Handler {
    final App2Activity activity;
    final String url;

    ClickHandler(App2Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 0) {
            switch (msg.arg1) {
                case 2: // search the keyword
                    // Does nothing when no keyword is set.
                    if (activity.keyword != null && !activity.keyword.equals("")) {
                        try {
                            String bdSearch = "http://www.baidu.com/s?wd="
                                    + URLEncoder.encode(activity.keyword, "UTF-8");
                            String feeUrl = activity.getClickFeeUrl(url);

                            activity.openUrl(activity.curWebview, bdSearch,activity.userTouched, feeUrl);
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (msg.what == 1) {
            try {
                // arg1 indexes the tabUrls filled by KeyValueFetcher; a missing array or an index
                // out of range lands in the catch and is only logged.
                String u = activity.tabUrls[msg.arg1];
                if (u.startsWith("tel:")
                        || BrowserWebView.isExternalUrl(u)) {
                    SdkUtils.openExternalUrl(activity.proxyActivity, u);
                    Logger.log("App2Activity.click to " + u);
                } else {
                    String feeUrl = activity.getClickFeeUrl(url);
                    activity.openUrl(activity.curWebview, u, activity.userTouched, feeUrl);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }
}
