/*
 * Sets up the app's web view with JavaScript, DOM storage and a client, keeping that client when
 * it is a ZalverelWebViewClient so the later flag setters can reach it. A long-press listener
 * hands image URLs to an ImageSaveListener. The loading overload sets the ignore-first-URL flag
 * before it loads.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.listener.ImageSaveListener;

/** The app's web view: set up with one of its clients, it hands long-pressed images on to be saved. */
public class MLWebView extends WebView {
    /** When set, tag links load in this web view instead of a new WebActivity. */
    public boolean canHandleOwnLinks = false;

    private ZalverelWebViewClient client;

    public MLWebView(Context context) {
        super(context);
    }

    public MLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Activity activity, WebViewClient webViewClient) {
        if (webViewClient instanceof ZalverelWebViewClient) {
            // Other clients are still installed below but leave client unset, so
            // setAllowOpenBrowserActivity and setIgnoreFirstUrl then need a ZalverelWebViewClient
            // from an earlier setup.
            client = (ZalverelWebViewClient) webViewClient;
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(webViewClient);
    }

    public void setImageTouchListener(final ImageSaveListener listener) {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                // Covers plain images and linked images; for both, getExtra holds the image URL.
                if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    listener.saveImage(result.getExtra());
                    // True consumes the long press; any other hit returns false and keeps the web
                    // view's default long-press handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void setAllowOpenBrowserActivity(boolean allow) {
        client.setAllowOpenBrowserActivity(allow);
    }

    public void setIgnoreFirstUrl(boolean ignoreFirstUrl) {
        client.setIgnoreFirstUrl(ignoreFirstUrl);
    }

    /** loadDataWithBaseURL, after setIgnoreFirstUrl(ignoreFirstUrl). */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl, boolean ignoreFirstUrl) {
        setIgnoreFirstUrl(ignoreFirstUrl);
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
