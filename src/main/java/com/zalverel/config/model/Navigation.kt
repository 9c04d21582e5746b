/*
 * One navigation entry with title, url and type: validateFields runs each through
 * checkAndConfigure, giving type NavigationType.CATEGORY and the two strings nothing further.
 */
package com.zalverel.config.model

import com.zalverel.config.ConfigBase
import com.zalverel.config.type.NavigationType

class Navigation : ConfigBase() {
    var title: String? = null
    var url: String? = null
    var type: NavigationType? = null

    override fun validateFields() {
        title = checkAndConfigure(title)
        url = checkAndConfigure(url)
        type = checkAndConfigure(type, NavigationType.CATEGORY)
    }
}
