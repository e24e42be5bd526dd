/*
 * Blocking HTTP GET helpers. fetchWithTimeout reads the whole body as UTF-8 text, fetchContent
 * applies 10-second connect and read timeouts, and sendRequest makes the GET and drops the body.
 * The context argument is never used, which is why sendRequest passes null.
 */
package com.baidu.mobads.remote.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public static String fetchContent(Context ctx, String url) throws IOException {
        return fetchWithTimeout(ctx, url, 10000, 10000);
    }

    public static String fetchWithTimeout(Context ctx, String url, int connectMs, int readMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectMs);
        conn.setReadTimeout(readMs);
        try {
            // HttpURLConnection throws IOException here on an error status, so callers see the
            // failure; the finally block disconnects in either case.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static void sendRequest(String url) throws IOException {
        fetchContent(null, url);
    }
}
