/*
 * Subscription settings: validateFields runs the link text through checkAndConfigure with
 * "Subscribe" and the product id with nothing more, and instance() fails when Config holds none.
 */
package com.zalverel.config

class SubscriptionSettings : ConfigBase() {
    var subscribeLinkText: String? = null
    var productId: String? = null

    override fun validateFields() {
        subscribeLinkText = checkAndConfigure(subscribeLinkText, "Subscribe")
        productId = checkAndConfigure(productId)
    }

    companion object {
        @JvmStatic
        fun instance() = Config.instance().subscriptionSettings!!
    }
}
