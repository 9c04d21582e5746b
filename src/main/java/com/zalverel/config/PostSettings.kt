/*
 * Settings for post lists: validateFields runs type through checkAndConfigure with ListType.WEB,
 * and instance() returns the shared Config's postSettings, failing with a null-pointer exception
 * when it is null.
 */
package com.zalverel.config

import com.zalverel.config.type.ListType

class PostSettings : ConfigBase() {
    var type: ListType? = null
    var isFavoriteShow = false
    var isFeaturedImagesShow = false

    override fun validateFields() {
        type = checkAndConfigure(type, ListType.WEB)
    }

    companion object {
        @JvmStatic
        fun instance() = Config.instance().postSettings!!
    }
}
