/*
 * The two list kinds a PostSettings type can hold: WEB or NATIVE.
 */
package com.zalverel.config.type

enum class ListType { WEB, NATIVE }
