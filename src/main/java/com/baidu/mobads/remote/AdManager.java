/*
 * Gathers device and app facts for ad requests and joins them into one request URL. Window size
 * comes from the default display's metrics, the device id from ANDROID_ID, and the version string
 * from the OS release and SDK level; hasSupportedApps answers only for the location feature.
 * createAdReqURL reads every value from AdParams and the context at call time, URL-encoding the
 * free-text fields and passing the device id and version through Encoder.
 */
package com.baidu.mobads.remote;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.baidu.mobads.remote.util.Encoder;
import com.baidu.mobads.remote.util.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class AdManager {
    static final int FEATURE_LOCATION = 2;

    /**
     * Fills a fresh DisplayMetrics on each call, so the width and height helpers read the current
     * display rather than a cached size.
     */
    static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    static int getWindowWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    static int getWindowHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    static String getAppPackage(Context ctx) {
        return ctx.getPackageName();
    }

    static String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * For example, release "13" on SDK level 33 gives "android_13_33".
     */
    static String getCompositeV() {
        return "android_" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }

    /**
     * Only FEATURE_LOCATION can return true, and only when fine or coarse location is granted; any
     * other feature value gives false without a permission check.
     */
    static boolean hasSupportedApps(Context ctx, int feature) {
        return feature == FEATURE_LOCATION
                && (SdkUtils.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                || SdkUtils.hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * Keyword, ad types and source URL are URL-encoded; the other AdParams values are appended as
     * they stand. sn and v are URL-safe base64 from Encoder and need no further escaping.
     * ANDROID_ID must be set, because Encoder.encode calls getBytes on the value it is given.
     */
    static String createAdReqURL(Context ctx, String base, AdParams params) throws UnsupportedEncodingException {
        return base + "?kw=" + URLEncoder.encode(params.getKeyword(), "UTF-8")
                + "&ch=" + params.getChannel()
                + "&at=" + URLEncoder.encode(params.getAdTypes(), "UTF-8")
                + "&slot=" + params.getAdSlot()
                + "&dm=" + params.getDisplayMode()
                + "&n=" + params.getShowCount()
                + "&rt=" + params.getRetryCount()
                + "&net=" + params.getNetworkType()
                + "&src=" + URLEncoder.encode(params.getSourceUrl(), "UTF-8")
                + "&pack=" + getAppPackage(ctx)
                + "&sn=" + Encoder.encode(getDeviceId(ctx))
                + "&v=" + Encoder.encode(getCompositeV());
    }
}
