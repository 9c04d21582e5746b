/*
 * Registered on the content adapter, it turns every change into a full refresh of the wrapper
 * adapter. Content ranges are given in content positions, while the wrapper's positions also count
 * ads, so no range is passed on as it stands.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;

/** Passes the content adapter's changes on to the wrapper, whose ads may shift with them. */
public class AdapterWrapperObserver extends RecyclerView.AdapterDataObserver {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapper;

    public AdapterWrapperObserver(RecyclerView.Adapter<RecyclerView.ViewHolder> wrapper,
                                  FacebookAdapterCalculator calculator, FacebookAdsFetcher fetcher) {
        this.wrapper = wrapper;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // An insert shifts later content past the fixed ad positions and may change how many ads
        // fit, so the whole wrapper refreshes.
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrapper.notifyDataSetChanged();
    }
}
