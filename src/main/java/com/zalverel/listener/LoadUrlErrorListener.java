/*
 * Outcomes of loading a URL: four kinds of failure, or success.
 */
package com.zalverel.listener;

public interface LoadUrlErrorListener {
    void onInternetError(String errorType);

    void onAnotherError();

    void onAuthorizationError(String url);

    void onLoadError(String reason);

    void onLoadSuccessful();
}
