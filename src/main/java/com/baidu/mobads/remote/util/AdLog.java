/*
 * Static front for Logger: each method passes its arguments straight to Logger.log, which joins
 * them and picks out any throwable.
 */
package com.baidu.mobads.remote.util;

public class AdLog {
    public static void logValues(Object... values) {
        Logger.log(values);
    }

    public static void logMessage(String message) {
        Logger.log(message);
    }

    public static void logError(String message, Throwable e) {
        Logger.log(message, e);
    }

    public static void logException(Throwable e) {
        Logger.log(e);
    }
}
