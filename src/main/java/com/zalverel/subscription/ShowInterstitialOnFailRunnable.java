/*
 * Holds the activity, billing manager and ad position until run, then shows the interstitial
 * through InterstitialAdsController unless the manager was destroyed, so a result arriving after
 * the screen's billing was torn down shows nothing.
 */
package com.zalverel.subscription;

import android.app.Activity;

import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;

/** Shows the interstitial when the billing service can't tell whether the reader subscribed. */
public class ShowInterstitialOnFailRunnable implements Runnable {
    private final Activity activity;
    private final BillingManager billingManager;
    private final EventsTracker.AdPosition position;

    public ShowInterstitialOnFailRunnable(Activity activity, BillingManager billingManager, EventsTracker.AdPosition position) {
        this.activity = activity;
        this.billingManager = billingManager;
        this.position = position;
    }

    @Override
    public void run() {
        if (!billingManager.isDestroyed()) {
            InterstitialAdsController.getInstance().showInterstitial(activity, position, true);
        }
    }
}
