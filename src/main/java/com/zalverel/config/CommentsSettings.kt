/*
 * Chooses the comment system for posts; validateFields makes a missing one DISABLED, so comments
 * are off by default.
 */
package com.zalverel.config

import com.zalverel.config.type.CommentsSystem

class CommentsSettings : ConfigBase() {
    var system: CommentsSystem? = null

    override fun validateFields() {
        system = checkAndConfigure(system, CommentsSystem.DISABLED)
    }

    companion object {
        @JvmStatic
        fun instance() = Config.instance().commentsSettings!!
    }
}
