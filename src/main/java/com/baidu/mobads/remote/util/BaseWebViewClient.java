/*
 * A WebViewClient with no overrides, so every callback keeps the platform default.
 */
package com.baidu.mobads.remote.util;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
