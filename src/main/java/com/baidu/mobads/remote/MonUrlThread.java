/*
 * Thread that sends one request to a monitor URL and logs failures instead of throwing them.
 */
package com.baidu.mobads.remote;

import com.baidu.mobads.remote.util.HttpUtils;
import com.baidu.mobads.remote.util.Logger;

class MonUrlThread extends Thread {
    final App2Activity activity;
    final String url;

    MonUrlThread(App2Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpUtils.sendRequest(url);
        } catch (Exception e) {
            Logger.log("App2Activity.sendMonUrl4bes exception: ", e);
        }
    }
}
