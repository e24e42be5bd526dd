/*
 * Holds shared tab state in static fields and makes a handler that turns each message into a stat
 * request. The message's what becomes the type parameter and its obj, as a string, becomes the
 * data parameter. The request is sent on a new thread, and failures are only logged.
 */
package com.baidu.mobads.remote.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobads.remote.util.HttpUtils;
import com.baidu.mobads.remote.util.Logger;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

public class TabManager {
    public static int nextId = 1;
    public static Set<String> openedUrls = new HashSet<String>();

    public static Handler createHandler(Context ctx) {
        // The context is not used; each call returns a new StatHandler bound to the calling
        // thread's looper.
        return new StatHandler();
    }

    static class StatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                new StatThread("http://adserver.example/stat.php?type=" + msg.what
                        + "&data=" + URLEncoder.encode(String.valueOf(msg.obj), "UTF-8")).start();
            } catch (Exception e) {
                Logger.log("stat " + msg.what, e);
            }
        }
    }

    static class StatThread extends Thread {
        final String url;

        StatThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // The request runs on this thread, not the handler's, and its response body is
                // discarded.
                HttpUtils.sendRequest(url);
            } catch (Exception e) {
                Logger.log("stat exception: ", e);
            }
        }
    }
}
