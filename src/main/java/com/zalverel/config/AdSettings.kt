/*
 * Ad options from the config's adSettings section. validateFields fills the defaults: platform
 * "admob", both positions BOTTOM, list spacing 10 and list limit 3. The unit ids go through the
 * one-argument checkAndConfigure.
 */
package com.zalverel.config

import com.zalverel.config.type.AdPosition

/** platform is "admob" or "facebook"; an empty unit id shows no ad there. */
class AdSettings : ConfigBase() {
    var platform: String? = null
    var isInterstitialAdShow = false
    var interstitialAdUnitId: String = ""
    var nativeAdArticleUnitId: String = ""
    var nativeAdArticlePosition: AdPosition? = null
    var bannerPosition: AdPosition? = null
    var isTabletBannerAdShow = false
    var isPhoneBannerAdShow = false
    var nativeAdListUnitId: String = ""
    var nativeAdListSpacing: Int? = null
    var nativeAdListLimit: Int? = null

    override fun validateFields() {
        platform = checkAndConfigure(platform, "admob")
        interstitialAdUnitId = checkAndConfigure(interstitialAdUnitId)
        nativeAdArticleUnitId = checkAndConfigure(nativeAdArticleUnitId)
        nativeAdArticlePosition = checkAndConfigure(nativeAdArticlePosition, AdPosition.BOTTOM)
        bannerPosition = checkAndConfigure(bannerPosition, AdPosition.BOTTOM)
        nativeAdListUnitId = checkAndConfigure(nativeAdListUnitId)
        // NativeActivity uses this spacing both as the gap between ads and as the first ad's
        // index.
        nativeAdListSpacing = checkAndConfigure(nativeAdListSpacing, 10)
        nativeAdListLimit = checkAndConfigure(nativeAdListLimit, 3)
    }

    companion object {
        @JvmStatic
        fun instance() = Config.instance().adSettings!!
    }
}
