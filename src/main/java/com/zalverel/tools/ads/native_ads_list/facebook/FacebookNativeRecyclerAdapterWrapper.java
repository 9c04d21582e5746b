/*
 * Wraps a content RecyclerView.Adapter and mixes Facebook native ad rows into its list. A
 * FacebookAdapterCalculator maps each wrapper position either to an ad index or to an original
 * content position, using the number of ads the FacebookAdsFetcher is fetching; getItemCount,
 * getItemViewType and onBindViewHolder all route through it. The fetcher keeps the
 * NativeFacebookAdViewHolder instances and reports back through the FacebookListener callbacks,
 * which show or hide ads and ask the RecyclerView to rebind. Instances come only from builder(),
 * whose Builder writes straight into the enclosing wrapper; setAdapter registers an observer bound
 * to the calculator and fetcher current at that moment, and build() starts two ad fetches.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.clockbyte.admobadapter.NativeHolder;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.tools.AdFunctions;

/**
 * Ad rows get one extra view type, placed just above the highest view type the content adapter
 * returns; every other type is passed through to the content adapter.
 */
public class FacebookNativeRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FacebookAdsFetcherBase.FacebookListener {

    private final String TAG = FacebookNativeRecyclerAdapterWrapper.class.getCanonicalName();

    private static final NativeAdView.Type DEFAULT_AD_TYPE = NativeAdView.Type.HEIGHT_120;

    private FacebookAdapterCalculator mAdapterCalculator;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    private Context mContext;

    private AdViewWrappingStrategyBase mAdViewWrappingStrategy = new AdViewWrappingStrategy();

    /**
     * Layout type for every ad container inflated in prefetchAds, so it must be set before build()
     * starts the first fetches.
     */
    private NativeAdView.Type mNativeAdViewType = DEFAULT_AD_TYPE;
    private String unitId;

    /**
     * Highest view type the content adapter returns; the ad view type is derived from it, so
     * content types must stay within 0..viewTypeBiggestSource.
     */
    private int viewTypeBiggestSource;


    private final static int VIEW_TYPE_AD_NATIVE = 0;
    private final static int DEFAULT_NO_OF_DATA_BETWEEN_ADS = 10;
    private final static int DEFAULT_LIMIT_OF_ADS = 3;
    private final static int DEFAULT_VIEWTYPE_SOURCE_MAX = 0;

    private FacebookAdsFetcher adFetcher;

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    //get fetched ads count
    public int getFetchedAdsCount() {
        return adFetcher.getFetchedAdsCount();
    }

    //get fetching ads count
    public int getFetchingAdsCount() {
        return adFetcher.getFetchingAdsCount();
    }

    /**
     * With the default biggest source 0 the ad type is 0 + 0 + 1 = 1; with 3 it is 4, so a content
     * type above viewTypeBiggestSource could collide with the ad type.
     */
    private int getViewTypeAdNative() {
        return getViewTypeBiggestSource() + VIEW_TYPE_AD_NATIVE + 1;
    }

    private int getViewTypeBiggestSource() {
        return viewTypeBiggestSource;
    }

    public void setViewTypeBiggestSource(int viewTypeBiggestSource) {
        this.viewTypeBiggestSource = viewTypeBiggestSource;
    }

    /**
     * The calculator is created here so the Builder constructor can write its defaults into it.
     */
    private FacebookNativeRecyclerAdapterWrapper() {
        mAdapterCalculator = new FacebookAdapterCalculator();
    }

    /**
     * Non-static inner class: each setter writes fields of the one wrapper that builder() created.
     */
    public class Builder {
        /**
         * Applies the defaults (10 content items between ads, at most 3 ads, source types up to 0)
         * and registers the wrapper as the fetcher's listener.
         */
        private Builder(Context context) {
            mContext = context;
            viewTypeBiggestSource = DEFAULT_VIEWTYPE_SOURCE_MAX;
            mAdapterCalculator.setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS);
            mAdapterCalculator.setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
            adFetcher = new FacebookAdsFetcher(mContext);
            adFetcher.addListener(FacebookNativeRecyclerAdapterWrapper.this);
        }

        public Builder setNativeAdViewType(NativeAdView.Type type) {
            mNativeAdViewType = type;
            return this;
        }

        /**
         * Set the position to show first Ad
         *
         * @param firstAdIndex index for the first ad
         * @return Builder
         */
        public Builder setFirstAdIndex(int firstAdIndex) {
            mAdapterCalculator.setFirstAdIndex(firstAdIndex);
            return this;
        }

        /**
         * Set limit of ads during adapter's existence.
         *
         * @param limitOfAds number of ads
         * @return Builder
         */
        public Builder setLimitOfAds(int limitOfAds) {
            mAdapterCalculator.setLimitOfAds(limitOfAds);
            return this;
        }

        /**
         * Set number of data between the ads.
         * In this number non-ad elements are considered.
         *
         * @param noOfDataBetweenAds number
         * @return Builder
         */
        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) {
            mAdapterCalculator.setNoOfDataBetweenAds(noOfDataBetweenAds);
            return this;
        }

        /**
         * Set maximum of view types for other (not ad views) elements in the adapter.
         * All the views for your adapter should have IDs in this order:
         * - view ids from getItemViewType: 0, 1, 2, 3 so on.
         *
         * @param viewTypeBiggestSource max number of view id at your adapter
         * @return Builder
         */
        public Builder setViewTypeBiggestSource(int viewTypeBiggestSource) {
            FacebookNativeRecyclerAdapterWrapper.this.viewTypeBiggestSource = viewTypeBiggestSource;
            return this;
        }

        /**
         * Set the list of test device ids.
         *
         * @param testDeviceIds list of test device ids
         * @return Builder
         */
        public Builder setTestDeviceIds(@NonNull String[] testDeviceIds) {
            // The list is cleared first, so a second call replaces the ids instead of adding to
            // them.
            adFetcher.getTestDeviceIds().clear();
            for (String testDeviceId : testDeviceIds) {
                adFetcher.addTestDeviceId(testDeviceId);
            }
            return this;
        }

        /**
         * Set the ad unit id for all ads
         *
         * @param unitId ad unit id
         * @return Builder
         */
        public Builder setSingleAdUnitId(@NonNull String unitId) {
            FacebookNativeRecyclerAdapterWrapper.this.unitId = unitId;
            return this;
        }

        /**
         * Set AdapterCalculator object instead of builder method:
         * - setFirstAdIndex
         * - setLimitOfAds
         * - setNoOfDataBetweenAds
         *
         * @param adapterCalculator calculator
         * @return Builder
         */
        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator adapterCalculator) {
            // Counts set earlier went to the previous calculator and do not carry over; call this
            // before setAdapter, because the observer keeps the calculator passed at that time.
            mAdapterCalculator = adapterCalculator;
            return this;
        }

        /**
         * Set AdViewWrappingStrategy object (how ad view is wrapped in the adapter)
         *
         * @param strategy strategy to wrap ad view
         * @return Builder
         */
        public Builder setAdViewWrappingStrategy(@NonNull AdViewWrappingStrategyBase strategy) {
            mAdViewWrappingStrategy = strategy;
            return this;
        }

        /**
         * Set the complex calculator for the algorithm how ads should be inserted to the content
         *
         * @param adapterCalculator calculator
         * @param noOfDataBetweenAds non-ad
         * @param limitOfAds max ads to fetch
         * @param firstAdIndex first ad index
         * @return Builder
         */
        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator adapterCalculator, int noOfDataBetweenAds, int limitOfAds, int firstAdIndex) {
            mAdapterCalculator = adapterCalculator;
            // Counts are applied after the new calculator is installed, so they land on it.
            return setNoOfDataBetweenAds(noOfDataBetweenAds).setLimitOfAds(limitOfAds).setFirstAdIndex(firstAdIndex);
        }

        /**
         * Set the content adapter.
         * Must be called after builder methods for counts.
         *
         * @param adapter content adapter
         * @return Builder
         */
        public Builder setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            mAdapter = adapter;
            // The observer captures this wrapper, the current calculator and the fetcher.
            mAdapter.registerAdapterDataObserver(new AdapterWrapperObserver(FacebookNativeRecyclerAdapterWrapper.this, mAdapterCalculator, adFetcher));
            notifyDataSetChanged();
            return this;
        }

        public FacebookNativeRecyclerAdapterWrapper build() {
            // The fetches use unitId and mNativeAdViewType, so both must be set before build().
            FacebookNativeRecyclerAdapterWrapper.this.prefetchAds(2);
            return FacebookNativeRecyclerAdapterWrapper.this;
        }
    }

    public static Builder builder(@NonNull Context context) {
        return new FacebookNativeRecyclerAdapterWrapper().new Builder(context);
    }

    public FacebookAdapterCalculator getAdapterCalculator() {
        return mAdapterCalculator;
    }

    /**
     * Creates noOfAds ads, each with its own inflated container and holder, registers each with
     * the fetcher and posts its fetch to the main looper.
     */
    private NativeFacebookAdViewHolder prefetchAds(int noOfAds) {
        NativeFacebookAdViewHolder result = null;
        for (int i = 0; i < noOfAds; i++) {
            final NativeAd ad = new NativeAd(mContext, unitId);
            final ViewGroup adViewContainer = AdFunctions.getFacebookAdView(LayoutInflater.from(mContext), mNativeAdViewType);
            final NativeFacebookAdViewHolder item = new NativeFacebookAdViewHolder(ad, mNativeAdViewType, adViewContainer);
            adFetcher.setupAd(item);
            // Staggers the fetches: the first starts at once, the second after 50 ms, the third
            // after 100 ms.
            final int period = 50 * i;
            Handler mainHandler = new Handler(mContext.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    adFetcher.fetchAd(item);
                }
            };
            mainHandler.postDelayed(myRunnable, period);
            result = item;
        }
        // Returns only the last holder created, or null when noOfAds is zero or negative.
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder.getItemViewType() == getViewTypeAdNative()) {
            // The cast holds because onCreateViewHolder makes a NativeHolder for the ad view type.
            ViewGroup adViewWrapper = ((NativeHolder) holder).getAdViewWrapper();

            int adIndex = mAdapterCalculator.getAdIndex(position);
            NativeFacebookAdViewHolder adViewHolder = adFetcher.getAdForIndex(adIndex);
            // When no fetched ad exists for this index, a new one is started and its still-empty
            // container is shown in the meantime.
            if (adViewHolder == null) {
                adViewHolder = prefetchAds(1);
            }
            ViewGroup adView = adViewHolder.getAdViewContainer();

            // The wrapper is recycled before the ad view is detached and added, since the same
            // container may still sit in another row's wrapper.
            mAdViewWrappingStrategy.recycleAdViewWrapper(adViewWrapper, adView);

            // A View can have only one parent, so the container must leave its old parent before
            // addView.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            mAdViewWrappingStrategy.addAdViewToWrapper(adViewWrapper, adView);

            // An ad that has not loaded yet is left as is; onAdLoaded makes it visible later.
            if (adViewHolder.getAd().isAdLoaded()) {
                changeAdVisibility(adViewHolder, View.VISIBLE);
            }
        } else {
            // Ad rows take up positions, so the wrapper position is converted back to the content
            // adapter's own index.
            int contentPosition = mAdapterCalculator.getOriginalContentPosition(position,adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            mAdapter.onBindViewHolder(holder, contentPosition);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == getViewTypeAdNative()) {
            ViewGroup adViewWrapper = mAdViewWrappingStrategy.getAdViewWrapper(parent);
            return new NativeHolder(adViewWrapper);
        } else {
            return mAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemCount() {
        if (mAdapter != null) {
            int adCount = mAdapterCalculator.getAdsCountToPublish(adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            // For example, 25 content items and 2 ads to publish give 27 rows; an empty content
            // adapter gives 0 rows even when ads exist.
            return mAdapter.getItemCount() > 0 ? mAdapter.getItemCount() + adCount : 0;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Has a side effect: asking for a row's type can start a new ad fetch.
        checkNeedFetchAd(position);

        boolean isAd = mAdapterCalculator.canShowAdAtPosition(position, adFetcher.getFetchingAdsCount());
        if (isAd) {
            return getViewTypeAdNative();
        } else {
            int contentPosition = mAdapterCalculator.getOriginalContentPosition(position,adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            return mAdapter.getItemViewType(contentPosition);
        }
    }

    private void checkNeedFetchAd(int position) {
        if (mAdapterCalculator.hasToFetchAd(position, adFetcher.getFetchingAdsCount())) {
            prefetchAds(1);
        }
    }

    public void reinitialize() {
        // Drops every ad, starts two fresh fetches and rebinds all rows.
        adFetcher.destroyAllAds();

        prefetchAds(2);

        notifyDataSetChanged();
    }

    public void release() {
        adFetcher.release();
    }

    @Override
    public void onAdLoaded(int adId, Object objectAd) {
        // Turns the fetcher's ad id into a row position in the wrapper.
        int adPosition = getAdapterCalculator().translateAdToWrapperPosition(adId);

        NativeFacebookAdViewHolder adViewHolder = (NativeFacebookAdViewHolder) objectAd;
        changeAdVisibility(adViewHolder, View.VISIBLE);
        // The notified row is shifted one back, except that position 0 notifies row 1: translated
        // 5 notifies 4, 1 notifies 0, and 0 notifies 1.
        adPosition = adPosition != 0 ? Math.max(0, adPosition - 1) : 1;
        notifyItemChanged(adPosition);
    }

    @Override
    public void onAdsCountChanged() {
        notifyDataSetChanged();
    }


    @Override
    public void onAdFailed(int adId, int errorCode, Object objectAd) {
        NativeFacebookAdViewHolder adViewHolder = (NativeFacebookAdViewHolder) objectAd;
        changeAdVisibility(adViewHolder, View.GONE);
        // A negative adId is clamped to 0 before translation.
        int position = Math.max(adId, 0);
        position = getAdapterCalculator().translateAdToWrapperPosition(position);
        // The second argument is a count, so from position 4 this rebinds 19 rows, 4 through 22.
        notifyItemRangeChanged(position, position + 15);
    }

    /**
     * Ignores a null holder. When the container's parent is null or the RecyclerView, the
     * container itself is changed; otherwise the loop walks to the topmost ancestor below the
     * RecyclerView and changes that, so the whole row's wrapper is hidden or shown.
     */
    private static void changeAdVisibility(NativeFacebookAdViewHolder adViewHolder, int visibility) {
        if (adViewHolder != null) {
            ViewParent parent = adViewHolder.getAdViewContainer().getParent();
            if (parent == null || parent instanceof RecyclerView) {
                adViewHolder.getAdViewContainer().setVisibility(visibility);
            } else {
                // walk up to the topmost ancestor below the RecyclerView
                while (parent.getParent() != null && !(parent.getParent() instanceof RecyclerView)) {
                    parent = parent.getParent();
                }
                ((View) parent).setVisibility(visibility);
            }
        }
    }
}
