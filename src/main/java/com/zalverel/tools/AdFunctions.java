/*
 * Builds ad views for an AdPlace. loadBanner adds a banner from the Facebook or the Google Mobile
 * Ads SDK to the place's container and, when loading ends either way, finished records the outcome
 * in loadStatus and then calls the place's listener, which can therefore read the status.
 * getFacebookAdView inflates the native ad layout and trims it for the short sizes.
 */
package com.zalverel.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalverel.tools.ads.AdPlace;
import com.ncvnews.app.android.R;

public class AdFunctions {
    /** Loads a banner of the platform ("facebook", else AdMob) into the place and tells its listener how it went. */
    public static void loadBanner(String platform, String unitId, final AdPlace adPlace, EventsTracker.AdPosition position) {
        // Only the exact lowercase "facebook" selects that SDK; any other value, null included,
        // uses AdMob.
        if ("facebook".equals(platform)) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(adPlace.adContainer.getContext(), unitId,
                    com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    finished(adPlace, AdPlace.LoadStatus.FAIL);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    finished(adPlace, AdPlace.LoadStatus.SUCCESS);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }
            });
            // Added before loadAd so the banner appears in place as soon as it fills; on failure
            // the empty view stays in the container.
            adPlace.adContainer.addView(adView);
            adView.loadAd();
        } else {
            AdView adView = new AdView(adPlace.adContainer.getContext());
            // BANNER is the standard 320x50 size, matching the 50-high Facebook banner above.
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(unitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    finished(adPlace, AdPlace.LoadStatus.SUCCESS);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    finished(adPlace, AdPlace.LoadStatus.FAIL);
                }
            });
            adPlace.adContainer.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    private static void finished(AdPlace adPlace, AdPlace.LoadStatus status) {
        // Set before the listener call so onAdLoadFinished sees the new status.
        adPlace.loadStatus = status;
        adPlace.listener.onAdLoadFinished();
    }

    /** The native ad layout; the small types hide its large header and media parts. */
    public static ViewGroup getFacebookAdView(LayoutInflater inflater, NativeAdView.Type type) {
        // Inflated without a parent, so the root's layout parameters are not applied; the caller
        // attaches the view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.facebook_native_ad, null, false);
        // Other types keep the large AdChoices container, the header and the media view.
        if (type == NativeAdView.Type.HEIGHT_100 || type == NativeAdView.Type.HEIGHT_120) {
            view.findViewById(R.id.large_ad_choices_container).setVisibility(View.GONE);
            view.findViewById(R.id.tvHeader).setVisibility(View.GONE);
            view.findViewById(R.id.mvFacebookImage).setVisibility(View.GONE);
        }
        return view;
    }
}
