/*
 * Subclasses create the row wrapper for a parent, put an ad view into it, and empty it when the
 * row is recycled.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.view.ViewGroup;

/** How an ad row wraps its ad view. */
public abstract class AdViewWrappingStrategyBase {
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    protected abstract void recycleAdViewWrapper(ViewGroup wrapper, ViewGroup adView);

    protected abstract void addAdViewToWrapper(ViewGroup wrapper, ViewGroup adView);
}
