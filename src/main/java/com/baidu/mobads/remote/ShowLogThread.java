/*
 * Thread that sends the click URL and then the show URL, each only if non-empty; the show URL
 * first gets tracking parameters from AdParams.appendTrackingParams as a text source. An exception
 * from the click request is caught before the show request runs, so that show is not sent.
 */
package com.baidu.mobads.remote;

import android.content.Context;

import com.baidu.mobads.remote.util.HttpUtils;
import com.baidu.mobads.remote.util.Logger;

class ShowLogThread extends Thread {

    final String clickUrl;
    final String showUrl;
    final Context ctx;
    final AdParams params;

    ShowLogThread(AdParams params, String clickUrl, String showUrl, Context ctx) {
        this.params = params;
        this.clickUrl = clickUrl;
        this.showUrl = showUrl;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        try {
            if (clickUrl != null && !clickUrl.equals("")) {
                HttpUtils.sendRequest(clickUrl);
            }

            if (showUrl != null && !showUrl.equals("")) {
                HttpUtils.sendRequest(params.appendTrackingParams(ctx, showUrl, "text"));
            }

        } catch (Exception e) {
            Logger.log("send showlog exception: ", e);
        }
    }
}
