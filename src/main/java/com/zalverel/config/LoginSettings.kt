/*
 * Login options. validateFields sets a missing type to NONE and passes oauthUrl through
 * checkAndConfigure; OAuthActivity loads that URL.
 */
package com.zalverel.config

import com.zalverel.config.type.LoginType

/** An oauthUrl turns on the OAuth login (PianoClient) instead of the login form. */
class LoginSettings : ConfigBase() {
    var type: LoginType? = null
    var oauthUrl: String? = null

    override fun validateFields() {
        type = checkAndConfigure(type, LoginType.NONE)
        oauthUrl = checkAndConfigure(oauthUrl)
    }

    companion object {
        @JvmStatic
        fun instance() = Config.instance().loginSettings!!
    }
}
