/*
 * Holds the state a native ads fetcher shares with its subclass: the listeners the subclass
 * notifies directly, the test device ids registered before each load, and the count of ads set up.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import java.util.ArrayList;
import java.util.List;

/** The listeners, test devices and counts of a native ads fetcher. */
public abstract class FacebookAdsFetcherBase {
    public interface FacebookListener {
        void onAdLoaded(int adId, Object ad);

        void onAdFailed(int adId, int errorCode, Object ad);

        void onAdsCountChanged();
    }

    protected final List<FacebookListener> listeners = new ArrayList<>();
    private final List<String> testDeviceIds = new ArrayList<>();
    /** Ads set up so far, whether they loaded, failed or are still loading. */
    protected int fetchingAdsCount = 0;

    public void addListener(FacebookListener listener) {
        listeners.add(listener);
    }

    public List<String> getTestDeviceIds() {
        // Returns the list itself, so changes that callers make to it take effect here.
        return testDeviceIds;
    }

    public void addTestDeviceId(String testDeviceId) {
        testDeviceIds.add(testDeviceId);
    }

    public int getFetchingAdsCount() {
        return fetchingAdsCount;
    }
}
