// Stand-in for admobadapter's NativeHolder (not served): a ViewHolder over an ad-view wrapper.
package com.clockbyte.admobadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class NativeHolder extends RecyclerView.ViewHolder {
    private final ViewGroup adViewWrapper;

    public NativeHolder(ViewGroup adViewWrapper) {
        super(adViewWrapper);
        this.adViewWrapper = adViewWrapper;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }
}
