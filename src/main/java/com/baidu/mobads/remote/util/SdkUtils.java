/*
 * openExternalUrl hands a URL to whatever activity handles ACTION_VIEW; NEW_TASK lets a
 * non-activity context start it. hasPermission checks the grant held by the caller or by this
 * process.
 */
package com.baidu.mobads.remote.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SdkUtils {
    public static void openExternalUrl(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static boolean hasPermission(Context ctx, String permission) {
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
