/*
 * Joins its values with single spaces under one tag and logs the line at debug level. The first
 * Throwable among the values is also passed on, so its stack trace is logged.
 */
package com.baidu.mobads.remote.util;

import android.util.Log;

public class Logger {
    static final String TAG = "remote";

    public static void log(Object... values) {
        StringBuilder line = new StringBuilder();
        Throwable error = null;
        for (Object value : values) {
            // Only the first throwable is kept; any later one appears only as its toString text in
            // the line.
            if (value instanceof Throwable && error == null) {
                error = (Throwable) value;
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(value);
        }
        Log.d(TAG, line.toString(), error);
    }
}
