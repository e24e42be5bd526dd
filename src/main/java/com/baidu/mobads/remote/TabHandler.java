/*
 * Handler that swaps the tab page shown in the activity's container. It keeps the first two
 * children and treats the child at index 2 as the tab on display. what 0 shows the tab at arg1.
 * what 1 closes tab arg1 and shows arg2, or finishes the activity when arg2 is 0. curWebview is
 * set to the first child of the tab page shown.
 */
package com.baidu.mobads.remote;

import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.remote.util.BrowserWebView;

class TabHandler extends Handler {
    final App2Activity activity;

    TabHandler(App2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == 0) {
            int tabIndex = msg.arg1;
            if (activity.container.getChildCount() >= 3) {
                activity.container.removeViewAt(2);
            }

            // A missing tab leaves the container without a tab page and curWebview unchanged.
            if (activity.tabViews.get(tabIndex) != null) {
                activity.container.addView(activity.tabViews.get(tabIndex), activity.webLayoutParams);
                activity.curWebview = (BrowserWebView) activity.tabViews.get(tabIndex).getChildAt(0);
            }
        } else if (msg.what == 1) {
            int closeIndex = msg.arg1; // the one to be closed
            int targetIndex = msg.arg2; // the one to be shown
            if(targetIndex == 0){ // when the target is 0, finish the activity
                activity.source = "tabC"; // mark it closed
                activity.proxyActivity.finish(); // close it
                return;
            }
            if (activity.container.getChildCount() >= 3) {
                activity.container.removeViewAt(2);
                // The closed tab is dropped from tabViews only when a tab page was on display.
                activity.tabViews.remove(Integer.valueOf(closeIndex));
            }

            activity.container.addView(activity.tabViews.get(targetIndex), activity.webLayoutParams);
            activity.curWebview = (BrowserWebView) activity.tabViews.get(targetIndex).getChildAt(0);
        }
    }
}
