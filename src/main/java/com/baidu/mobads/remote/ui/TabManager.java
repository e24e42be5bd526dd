package com.baidu.mobads.remote.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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
        HandlerThread thread = new HandlerThread("stat");
        thread.start();
        return new StatHandler(thread.getLooper());
    }

    static class StatHandler extends Handler {
        StatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                HttpUtils.sendRequest("http://adserver.example/stat.php?type=" + msg.what
                        + "&data=" + URLEncoder.encode(String.valueOf(msg.obj), "UTF-8"));
            } catch (Exception e) {
                Logger.log("stat " + msg.what, e);
            }
        }
    }
}
