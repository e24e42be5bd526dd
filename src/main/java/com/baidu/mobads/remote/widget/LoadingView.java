/*
 * A centered text placeholder paired with a web view, whose handler shows load progress. Messages
 * with what 0 carry a percentage in arg1, shown as "Loading N%", and a value of 100 or more hides
 * the view. Other messages are ignored.
 */
package com.baidu.mobads.remote.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobads.remote.util.BrowserWebView;

public class LoadingView extends TextView {
    final BrowserWebView webView;
    final Handler loadingHandler;

    public LoadingView(Context context, BrowserWebView webView) {
        super(context);
        this.webView = webView;
        this.loadingHandler = new LoadingHandler(this);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Loading");
    }

    public Handler getLoadingHandler() {
        return loadingHandler;
    }

    static class LoadingHandler extends Handler {
        final LoadingView view;

        LoadingHandler(LoadingView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // For example, arg1 30 shows "Loading 30%", and arg1 100 sets the view to GONE.
            // Nothing in this handler makes the view visible again.
            if (msg.what != 0) {
                return;
            }
            if (msg.arg1 >= 100) {
                view.setVisibility(View.GONE);
            } else {
                view.setText("Loading " + msg.arg1 + "%");
            }
        }
    }
}
