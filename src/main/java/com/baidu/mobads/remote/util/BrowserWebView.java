/*
 * WebView with an optional transparent background and a JavaScript switch. Static checks classify
 * a URL by its path suffix as audio, video, an APK, or a non-web link.
 */
package com.baidu.mobads.remote.util;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

public class BrowserWebView extends WebView {
    static final String[] AUDIO_TYPES = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".amr", ".flac", ".wma", ".mid"};
    static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".avi", ".mkv", ".webm", ".mov", ".flv", ".wmv", ".rmvb", ".m4v"};

    public String url;

    public BrowserWebView(Context context, boolean transparent, boolean javaScriptEnabled) {
        super(context);
        if (transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        getSettings().setJavaScriptEnabled(javaScriptEnabled);
    }

    static boolean pathEndsWith(String url, String[] types) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase();
        for (String type : types) {
            if (path.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioUrl(String url) {
        return pathEndsWith(url, AUDIO_TYPES);
    }

    public static boolean isVideoUrl(String url) {
        return pathEndsWith(url, VIDEO_TYPES);
    }

    public static boolean isExternalUrl(String url) {
        String lower = url.toLowerCase();
        boolean web = lower.startsWith("http://") || lower.startsWith("https://");
        return !web || pathEndsWith(url, new String[]{".apk"}) || isAudioUrl(url) || isVideoUrl(url);
    }
}
