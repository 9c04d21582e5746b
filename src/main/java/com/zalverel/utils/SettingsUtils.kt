/*
 * Builds the site's endpoint URLs by appending fixed paths to the config's root URL, and reads
 * display switches from the config. Each call reads the config afresh.
 */
package com.zalverel.utils

import android.graphics.Color
import com.zalverel.config.Config

/** The site's URLs, all from the config's root URL, and the config's display switches. */
object SettingsUtils {
    @JvmStatic
    fun getRootUrl(): String = Config.instance().rootUrl!!

    @JvmStatic
    fun getPostsUrl() = getRootUrl() + "/list?format=json"

    @JvmStatic
    fun getWebPostsUrl() = getRootUrl() + "/list"

    /**
     * Ends in =, so callers append the id; for example, page 7 gives the root followed by
     * /page?page_id=7.
     */
    @JvmStatic
    fun getPageUrl() = getRootUrl() + "/page?page_id="

    @JvmStatic
    fun getCategoryUrl(id: Int) = getRootUrl() + "/list?cat=" + id

    @JvmStatic
    fun getSearchUrl() = getRootUrl() + "/list?s="

    @JvmStatic
    fun getCommentsUrl() = getRootUrl() + "/comments?post_id="

    @JvmStatic
    fun getDisqusUrl() = getRootUrl() + "/disqus?embed=1"

    @JvmStatic
    fun willDetectInternalLink() = Config.instance().isDetectInternalLinks

    @JvmStatic
    fun isInternalBrowserDisabled() = Config.instance().isInternalBrowserDisabled

    @JvmStatic
    fun isActionBarTextDark() = Config.instance().isActionBarTextDark

    /** The colour of text and outlines drawn on the toolbar. */
    @JvmStatic
    fun getBackgroundTextColor() = if (isActionBarTextDark()) Color.GRAY else Color.WHITE

    @JvmStatic
    fun isColorDark(color: Int): Boolean =
        (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5
}
