/*
 * Holds a banner container together with its load status, which starts UNDETERMINED, and a
 * listener for when loading ends.
 */
package com.zalverel.tools.ads;

import android.view.View;
import android.view.ViewGroup;

/** A screen's banner slot and how its ad loaded. */
public class AdPlace {
    public enum LoadStatus { UNDETERMINED, SUCCESS, FAIL }

    public interface AdFinishedLoadingListener {
        void onAdLoadFinished();
    }

    public final ViewGroup adContainer;
    public LoadStatus loadStatus = LoadStatus.UNDETERMINED;
    public AdFinishedLoadingListener listener;

    public AdPlace(View container) {
        // The container must be a ViewGroup; any other view fails this cast.
        adContainer = (ViewGroup) container;
    }
}
