/*
 * Keeps one AdMob interstitial for the app, created lazily on the first load from the application
 * context. loadInterstitial requests an ad. showInterstitial displays it only once it has loaded
 * and, with loadNext, requests the next one at once; without that flag, nothing here starts
 * another request.
 */
package com.zalverel.tools.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.EventsTracker;

/** The AdMob interstitial of the config's unit id, shown once loaded to readers who neither subscribed nor logged in. */
public class InterstitialAdsController {
    private static InterstitialAdsController instance;
    private InterstitialAd adMobInterstitial;

    public static InterstitialAdsController getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsController();
        }
        return instance;
    }

    public void loadInterstitial() {
        String unitId = AdSettings.instance().getInterstitialAdUnitId();
        // An empty unit id turns interstitials off: no ad is created and getAdMobInterstitial
        // stays null.
        if (unitId.isEmpty()) {
            return;
        }
        if (adMobInterstitial == null) {
            adMobInterstitial = new InterstitialAd(BaseApplication.getContext());
            // The unit id is set only when the ad is created, so later config changes do not reach
            // it.
            adMobInterstitial.setAdUnitId(unitId);
        }
        // Skips the request while an ad is loaded or loading, so repeated calls do not stack.
        if (!adMobInterstitial.isLoaded() && !adMobInterstitial.isLoading()) {
            adMobInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public InterstitialAd getAdMobInterstitial() {
        return adMobInterstitial;
    }

    /** Shows the loaded ad; with loadNext, the next one is requested at once. */
    public void showInterstitial(Activity activity, EventsTracker.AdPosition position, boolean loadNext) {
        if (AuthorizeFunctions.isSubscribed() || AuthorizeFunctions.isAuthorized()
                || adMobInterstitial == null || !adMobInterstitial.isLoaded()) {
            return;
        }
        adMobInterstitial.show();
        if (loadNext) {
            loadInterstitial();
        }
    }
}
