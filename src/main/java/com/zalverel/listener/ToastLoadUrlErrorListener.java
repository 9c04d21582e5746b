/*
 * Of the five outcomes, only internet and load errors reach the reader, each as a long toast
 * showing the given string as is; another error, an authorization error and success do nothing.
 */
package com.zalverel.listener;

import android.content.Context;
import android.widget.Toast;

/** Shows the load errors of a screen's single web page as toasts. */
public class ToastLoadUrlErrorListener implements LoadUrlErrorListener {
    private final Context context;

    public ToastLoadUrlErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public void onInternetError(String errorType) {
        Toast.makeText(context, errorType, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAnotherError() {
    }

    @Override
    public void onAuthorizationError(String url) {
    }

    @Override
    public void onLoadError(String reason) {
        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadSuccessful() {
    }
}
