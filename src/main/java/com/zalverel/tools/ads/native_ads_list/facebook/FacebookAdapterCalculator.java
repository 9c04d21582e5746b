/*
 * Maps between list positions, which count ads, and content positions, with a stride of
 * noOfDataBetweenAds + 1; the setters must run before any lookup.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

/**
 * Where ads stand among the content of a list: the first at firstAdIndex, then one after every
 * noOfDataBetweenAds content items, at most limitOfAds, and only as many as are being fetched.
 */
public class FacebookAdapterCalculator {
    private int firstAdIndex = 0;
    private int noOfDataBetweenAds;
    private int limitOfAds;

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    /** The list position of the ad with that index. */
    public int translateAdToWrapperPosition(int adIndex) {
        // With firstAdIndex 2 and 3 items between ads, ads 0, 1 and 2 stand at positions 2, 6 and
        // 10.
        return firstAdIndex + adIndex * (noOfDataBetweenAds + 1);
    }

    /** The index of the ad at that list position. */
    public int getAdIndex(int position) {
        // Position 6 gives (6 - 2) / 4 = 1.
        return (position - firstAdIndex) / (noOfDataBetweenAds + 1);
    }

    /** How many ads the list shows among sourceItemCount content items. */
    public int getAdsCountToPublish(int fetchingAdsCount, int sourceItemCount) {
        // With firstAdIndex 2, 3 items between ads and 10 items, (10 - 2) / 3 + 1 = 3 ads fit, and
        // that number is then capped by the fetching count and limitOfAds.
        int fitting = sourceItemCount < firstAdIndex ? 0 : (sourceItemCount - firstAdIndex) / noOfDataBetweenAds + 1;
        return Math.min(fitting, Math.min(fetchingAdsCount, limitOfAds));
    }

    public boolean canShowAdAtPosition(int position, int fetchingAdsCount) {
        return position >= firstAdIndex && (position - firstAdIndex) % (noOfDataBetweenAds + 1) == 0
                && getAdIndex(position) < Math.min(fetchingAdsCount, limitOfAds);
    }

    /** The content position of a list position that holds no ad. */
    public int getOriginalContentPosition(int position, int fetchingAdsCount, int sourceItemCount) {
        // Counts the ads above the position: for position 7, getAdIndex(6) + 1 gives 2 ads, so the
        // content position is 5.
        int adsBefore = position <= firstAdIndex ? 0 : getAdIndex(position - 1) + 1;
        return position - Math.min(adsBefore, getAdsCountToPublish(fetchingAdsCount, sourceItemCount));
    }

    /** Whether the list has come to the last ad being fetched, with room for another. */
    public boolean hasToFetchAd(int position, int fetchingAdsCount) {
        // With 2 ads fetching, this returns true from position 6, where ad 1 stands, as long as
        // fewer than limitOfAds ads have been set up.
        return fetchingAdsCount < limitOfAds && position >= translateAdToWrapperPosition(Math.max(fetchingAdsCount - 1, 0));
    }
}
