/*
 * The login modes a configuration may name, from none to login plus subscription.
 */
package com.zalverel.config.type

enum class LoginType { NONE, SUBSCRIPTION, LOGIN_SUBSCRIPTION }
