/*
 * Callbacks receiving a cached page copy, or told there is none.
 */
package com.zalverel.tasks;

public interface LoadCacheTaskResultCallback {
    void onCacheReceived(String cachedData);

    void onCacheFailed();
}
