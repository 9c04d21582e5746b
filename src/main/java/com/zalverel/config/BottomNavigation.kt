/*
 * Bottom bar configuration. validateFields replaces a missing tab list with an empty one. Each tab
 * then defaults its own title and item list and validates every item in it.
 */
package com.zalverel.config

import com.zalverel.config.model.Navigation

/** Tabs of the bottom bar; each tab shows its items as a pager. No tabs: no bottom bar. */
class BottomNavigation : ConfigBase() {
    var tabs: ArrayList<Tab>? = null

    override fun validateFields() {
        tabs = checkAndConfigure(tabs, ArrayList())
        tabs!!.forEach { it.validateFields() }
    }

    /**
     * MainActivity uses a tab's index in this list as its menu id.
     */
    class Tab : ConfigBase() {
        var title: String? = null
        var items: ArrayList<Navigation>? = null

        override fun validateFields() {
            title = checkAndConfigure(title)
            items = checkAndConfigure(items, ArrayList())
            items!!.forEach { it.validateFields() }
        }
    }

    companion object {
        @JvmStatic
        fun instance() = Config.instance().bottomNavigation!!
    }
}
