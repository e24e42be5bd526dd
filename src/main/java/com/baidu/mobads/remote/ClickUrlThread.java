/*
 * Background thread that sends one request to the click URL, skips null or empty URLs, and logs
 * any failure instead of throwing it.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.HttpUtils;
import com.baidu.mobads.remote.util.Logger;

class ClickUrlThread extends Thread {
    final String clickUrl;
    final AdParams params;


    ClickUrlThread(AdParams params, final String clickUrl) {
        this.params = params;
        this.clickUrl = clickUrl;
    }

    @Override
    public void run() {
        try {
            if (this.clickUrl != null && !this.clickUrl.equals("")) {
                HttpUtils.sendRequest(this.clickUrl);
            }
        } catch (Exception e) {
            Logger.log("send curl exception: ", e);
        }
    }
}
