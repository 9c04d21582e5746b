/*
 * Supplies the wrapper for each native ad row and moves ad views in and out of it, emptying the
 * wrapper when its row is recycled.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Wraps each ad view in a full-width FrameLayout row. */
public class AdViewWrappingStrategy extends AdViewWrappingStrategyBase {
    @Override
    protected ViewGroup getAdViewWrapper(ViewGroup parent) {
        FrameLayout wrapper = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams lets the wrapper serve as the root view of a list row.
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    @Override
    protected void recycleAdViewWrapper(ViewGroup wrapper, ViewGroup adView) {
        // Detaches the ad view, which must happen before that view can be added to another parent.
        wrapper.removeAllViews();
    }

    @Override
    protected void addAdViewToWrapper(ViewGroup wrapper, ViewGroup adView) {
        wrapper.addView(adView);
    }
}
