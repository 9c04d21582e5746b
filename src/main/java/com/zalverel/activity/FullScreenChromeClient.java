/*
 * Handles WebView full-screen requests. onShowCustomView lays the given view over the window's
 * decor view and hides the WebView, and onHideCustomView reverses both steps. customView and
 * customViewCallback hold the one active full-screen view between the two calls. The optional
 * listener hears each change after the views are swapped.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** Shows a page's custom (video) view full screen over the activity, and removes it again. */
public class FullScreenChromeClient extends WebChromeClient {
    public interface FullScreenListener {
        void onFullScreenShown();

        void onFullScreenHidden();
    }

    private final Activity activity;
    private final WebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullScreenListener fullScreenListener;

    public FullScreenChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is declined at once through
        // its own callback.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE keeps the WebView's layout in place behind the overlay.
        webView.setVisibility(View.INVISIBLE);
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenShown();
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown does nothing, so repeated calls are harmless.
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
        // Cleared before the callback runs, so the next onShowCustomView is accepted.
        customView = null;
        webView.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenHidden();
        }
    }
}
