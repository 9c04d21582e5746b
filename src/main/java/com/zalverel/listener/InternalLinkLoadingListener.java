/*
 * Callbacks marking when an internal link starts and finishes loading.
 */
package com.zalverel.listener;

public interface InternalLinkLoadingListener {
    void onLoadingLinkStarted();

    void onLoadingLinkFinished();
}
