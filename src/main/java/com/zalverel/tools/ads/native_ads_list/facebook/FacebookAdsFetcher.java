/*
 * Sets up Facebook native ads for a list and reports each ad's load or failure to the listeners,
 * identified by its index in setup order. setupAd must come before fetchAd, which ignores holders
 * it has not seen. destroyAllAds resets everything, and release also drops the listeners.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;

import java.util.ArrayList;
import java.util.List;

/** Loads the Facebook native ads of a list; an ad's id is its place in the order of setup. */
public class FacebookAdsFetcher extends FacebookAdsFetcherBase {
    private final Context context;
    private final List<NativeFacebookAdViewHolder> ads = new ArrayList<>();
    private final List<NativeFacebookAdViewHolder> fetchedAds = new ArrayList<>();

    public FacebookAdsFetcher(Context context) {
        this.context = context;
    }

    /** Counts the ad as fetching and listens for its result. */
    public void setupAd(final NativeFacebookAdViewHolder holder) {
        ads.add(holder);
        // A holder set up twice is listed and counted twice, and indexOf reports its first index.
        fetchingAdsCount++;
        holder.getAd().setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                holder.setFailedToLoad(true);
                for (FacebookListener listener : listeners) {
                    // The failed holder stays in ads, so the ids of later ads do not shift.
                    listener.onAdFailed(ads.indexOf(holder), adError.getErrorCode(), holder);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // initAdView runs before the listeners are told, and the holder then joins
                // fetchedAds, which getFetchedAdsCount counts.
                holder.initAdView();
                fetchedAds.add(holder);
                for (FacebookListener listener : listeners) {
                    listener.onAdLoaded(ads.indexOf(holder), holder);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
    }

    public void fetchAd(NativeFacebookAdViewHolder holder) {
        if (!ads.contains(holder)) {
            return;
        }
        // Registers the test device ids before every load, so ids added later apply to later
        // loads.
        AdSettings.addTestDevices(getTestDeviceIds());
        holder.getAd().loadAd();
    }

    /** The ad set up with that index, loaded or not; null when there is none yet. */
    public NativeFacebookAdViewHolder getAdForIndex(int index) {
        return index >= 0 && index < ads.size() ? ads.get(index) : null;
    }

    public int getFetchedAdsCount() {
        return fetchedAds.size();
    }

    public void destroyAllAds() {
        for (NativeFacebookAdViewHolder holder : ads) {
            holder.getAd().destroy();
        }
        ads.clear();
        fetchedAds.clear();
        // With the lists cleared, a callback from a destroyed holder would report id -1, because
        // indexOf no longer finds it.
        fetchingAdsCount = 0;
        for (FacebookListener listener : listeners) {
            listener.onAdsCountChanged();
        }
    }

    public void release() {
        destroyAllAds();
        listeners.clear();
    }
}
