/*
 * Binds one Facebook NativeAd to the child views of an inflated ad container. The constructor
 * looks up the views by id; the large HEIGHT_300 and HEIGHT_400 layouts also get a title, a
 * small-layout container and a separate AdChoices container. initAdView then fills the text, icon,
 * media and AdChoices views, adjusts the RelativeLayout rules, registers the body text and button
 * for clicks and makes the container visible. The failed-to-load flag and the wrapper reference
 * are only stored here, for package code to set and read.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.application.BaseApplication;
import com.ncvnews.app.android.R;

import java.util.ArrayList;
import java.util.List;

public class NativeFacebookAdViewHolder {
    private final NativeAd mAd;

    @Nullable
    private final MediaView nativeAdMedia;
    private final ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private final TextView nativeAdBody;
    private final TextView nativeAdDescription;
    private final TextView sponsored;
    private final Button nativeAdCallToAction;
    private final ViewGroup adViewContainer;
    private final ViewGroup nativeAdContainer;
    private NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_120;
    private final ViewGroup callToActionAndSponsoredContainer;
    private final ViewGroup adChoicesContainer;
    private boolean isFailedToLoad = false;
    private ViewGroup adViewWrapper;

    @Nullable
    private ViewGroup smallAdLayoutContainer;

    public NativeFacebookAdViewHolder(NativeAd ad, NativeAdView.Type nativeAdViewType, ViewGroup adViewContainer) {
        this.adViewContainer = adViewContainer;
        this.mAd = ad;
        this.nativeAdViewType = nativeAdViewType;
        this.nativeAdContainer = adViewContainer.findViewById(R.id.container);
        this.nativeAdIcon = adViewContainer.findViewById(R.id.ivLogo);
        this.nativeAdBody = adViewContainer.findViewById(R.id.tvBottomMain);
        // ViewStub.inflate replaces the stub in the hierarchy, so a layout with the stub inflates
        // it here; otherwise the media view already in the layout is used.
        this.nativeAdMedia =
                adViewContainer.findViewById(R.id.mvFacebookImageStub) != null
                        ? (MediaView) ((ViewStub) adViewContainer.findViewById(R.id.mvFacebookImageStub)).inflate()
                        : (MediaView) adViewContainer.findViewById(R.id.mvFacebookImage);
        this.nativeAdDescription = adViewContainer.findViewById(R.id.tvDescription);
        this.nativeAdCallToAction = adViewContainer.findViewById(R.id.btnAction);
        this.sponsored = adViewContainer.findViewById(R.id.tvSponsored);
        this.callToActionAndSponsoredContainer = adViewContainer.findViewById(R.id.buttonAndSponsoredContainer);

        // Only the two large types look up the title and small-layout container; for other types
        // those fields stay null and only the small AdChoices container is used.
        switch (nativeAdViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                this.smallAdLayoutContainer = adViewContainer.findViewById(R.id.small_ad_container);
                this.nativeAdTitle = adViewContainer.findViewById(R.id.tvHeader);
                this.adChoicesContainer = adViewContainer.findViewById(R.id.large_ad_choices_container);
                break;
            default:
                this.adChoicesContainer = adViewContainer.findViewById(R.id.small_ad_choices_container);
        }

        // The button background and the AdChoices container's visibility are set for every layout
        // type.
        nativeAdCallToAction.setBackground(ContextCompat.getDrawable(adViewContainer.getContext(), R.drawable.facebook_ad_bg));
        adChoicesContainer.setVisibility(View.VISIBLE);
    }

    public NativeAd getAd() {
        return mAd;
    }

    /**
     * Must run after the ad has loaded, since it reads the ad's title, body, subtitle, call to
     * action and icon.
     */
    public void initAdView() {
        switch (nativeAdViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                // Large layouts fill the title and media, then fall through with no break into the
                // shared small-layout code below.
                nativeAdTitle.setText(mAd.getAdTitle());
                nativeAdMedia.setNativeAd(mAd);

                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) nativeAdTitle.getLayoutParams();
                RelativeLayout.LayoutParams smallAdLayoutContainerParams = (RelativeLayout.LayoutParams) smallAdLayoutContainer.getLayoutParams();

                // addRule changes the existing params in place; setLayoutParams then applies them
                // again so the layout is redone.
                titleParams.addRule(RelativeLayout.BELOW, R.id.large_ad_choices_container);
                smallAdLayoutContainerParams.addRule(RelativeLayout.BELOW, R.id.mvFacebookImage);

                nativeAdTitle.setLayoutParams(titleParams);
                smallAdLayoutContainer.setLayoutParams(smallAdLayoutContainerParams);
            case HEIGHT_100:
            case HEIGHT_120:
                nativeAdDescription.setText(mAd.getAdBody());
                nativeAdBody.setText(mAd.getAdSubtitle());
                sponsored.setVisibility(View.VISIBLE);
                nativeAdCallToAction.setText(mAd.getAdCallToAction());

                NativeAd.downloadAndDisplayImage(mAd.getAdIcon(), nativeAdIcon);

                // AdChoicesView is built with the application context; removeAllViews first keeps
                // repeated calls from stacking several AdChoices views.
                AdChoicesView adChoicesView = new AdChoicesView(BaseApplication.getContext(), mAd, true);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adChoicesView);

                RelativeLayout.LayoutParams ivLogoParams = (RelativeLayout.LayoutParams) nativeAdIcon.getLayoutParams();
                RelativeLayout.LayoutParams tvBottomMainParams = (RelativeLayout.LayoutParams) nativeAdBody.getLayoutParams();
                RelativeLayout.LayoutParams buttonAndSponsoredContainerParams = (RelativeLayout.LayoutParams) callToActionAndSponsoredContainer.getLayoutParams();

                // The icon, subtitle and button row are all placed below the small AdChoices
                // container, for small and large layouts alike.
                ivLogoParams.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                tvBottomMainParams.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                buttonAndSponsoredContainerParams.addRule(RelativeLayout.BELOW, R.id.small_ad_choices_container);
                nativeAdIcon.setLayoutParams(ivLogoParams);
                nativeAdBody.setLayoutParams(tvBottomMainParams);
                callToActionAndSponsoredContainer.setLayoutParams(buttonAndSponsoredContainerParams);
                break;
        }

        // Only the body text and the call-to-action button are clickable; the rest of the
        // container is not in the list.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);

        // Register the body text and CTA button to listen for clicks.
        mAd.registerViewForInteraction(nativeAdContainer, clickableViews);

        // Also reached for types not listed in the switch, which skip filling the views but are
        // still registered and shown.
        adViewContainer.setVisibility(View.VISIBLE);
    }

    ViewGroup getAdViewContainer() {
        return adViewContainer;
    }

    public boolean isFailedToLoad() {
        return isFailedToLoad;
    }

    /**
     * Package-private: only classes in this package set the failure flag.
     */
    void setFailedToLoad(boolean failedToLoad) {
        isFailedToLoad = failedToLoad;
    }

    public ViewGroup getAdViewWrapper() {
        return adViewWrapper;
    }

    void setAdViewWrapper(ViewGroup adViewWrapper) {
        this.adViewWrapper = adViewWrapper;
    }
}
