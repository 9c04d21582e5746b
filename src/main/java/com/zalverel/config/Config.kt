/*
 * Root of the parsed config. Gson fills the fields, and validateFields then defaults each string,
 * the horizontal navigation list and every section, using a new object for each missing section.
 * The companion keeps the single instance that every section's instance() reads.
 */
package com.zalverel.config

import com.zalverel.config.model.Navigation

/** The app's settings, read from assets/config.json by BaseApplication. */
class Config : ConfigBase() {
    var rootUrl: String? = null
    var actionBarColor: String? = null
    var isActionBarTextDark = false
    var isDetectInternalLinks = false
    var isInternalBrowserDisabled = false
    var isRatingPromptShow = false
    var horizontalNavigation: ArrayList<Navigation>? = null
    var adSettings: AdSettings? = null
    var commentsSettings: CommentsSettings? = null
    var loginSettings: LoginSettings? = null
    var postSettings: PostSettings? = null
    var subscriptionSettings: SubscriptionSettings? = null
    var bottomNavigation: BottomNavigation? = null

    override fun validateFields() {
        rootUrl = checkAndConfigure(rootUrl)
        actionBarColor = checkAndConfigure(actionBarColor)
        horizontalNavigation = checkAndConfigure(horizontalNavigation, ArrayList())
        // Items are validated after the list default, so an empty list does nothing here.
        horizontalNavigation!!.forEach { it.validateFields() }
        // A missing section becomes a new default instance, so each section's instance() finds a
        // value.
        adSettings = checkAndConfigure(adSettings, AdSettings()) as AdSettings
        commentsSettings = checkAndConfigure(commentsSettings, CommentsSettings()) as CommentsSettings
        loginSettings = checkAndConfigure(loginSettings, LoginSettings()) as LoginSettings
        postSettings = checkAndConfigure(postSettings, PostSettings()) as PostSettings
        subscriptionSettings = checkAndConfigure(subscriptionSettings, SubscriptionSettings()) as SubscriptionSettings
        bottomNavigation = checkAndConfigure(bottomNavigation, BottomNavigation()) as BottomNavigation
    }

    companion object {
        @JvmStatic
        lateinit var config: Config

        @JvmStatic
        fun instance() = config
    }
}
