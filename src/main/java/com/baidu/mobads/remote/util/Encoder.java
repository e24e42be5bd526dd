/*
 * Base64 of the UTF-8 bytes in the URL-safe alphabet, with no padding or line breaks, so the
 * result can go into a query string as it is.
 */
package com.baidu.mobads.remote.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Encoder {
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
