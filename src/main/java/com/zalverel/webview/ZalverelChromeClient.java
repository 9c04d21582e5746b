/*
 * Passes the activity and web view to FullScreenChromeClient and adds no behaviour of its own.
 */
package com.zalverel.webview;

import android.app.Activity;

import com.zalverel.activity.FullScreenChromeClient;

/** The chrome client of the app's page web views. */
public class ZalverelChromeClient extends FullScreenChromeClient {
    public ZalverelChromeClient(Activity activity, MLWebView webView) {
        super(activity, webView);
    }
}
