/*
 * Classifies URL strings with substring or regex tests, and opens links through chains of
 * fallbacks: custom tab, then system browser, then the in-app WebActivity, while external app
 * links fall back to one specific app and then its store listing. Every method taking a URL
 * returns false or does nothing when it is null or empty. Where a failed launch is logged to
 * Crashlytics, that happens only once Fabric is initialized.
 */
package com.zalverel.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Color
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.support.v4.graphics.drawable.DrawableCompat
import com.crashlytics.android.Crashlytics
import com.zalverel.activity.WebActivity
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.ncvnews.app.android.R
import io.fabric.sdk.android.Fabric
import java.util.Locale

object LinkUtil {
    @JvmStatic
    fun isGoogleMapsUrl(url: String?): Boolean {
        // Case-sensitive substring test: both words may appear anywhere in the URL, including its
        // query string.
        return if (url.isNullOrEmpty()) {
            false
        } else {
            url.contains("maps") && url.contains("google")
        }
    }

    @JvmStatic
    fun isTwitterImageUrl(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            url.contains("twimg.com") || url.contains("twitter.com")
        }
    }

    @JvmStatic
    fun isAdsUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // The whole URL is searched, so a listed domain inside a query parameter also counts.
        val adsUrls = listOf("doubleclick.net", "googlesyndication.com", "googleadservices.com")
        return adsUrls.any { url.contains(it) }
    }

    @JvmStatic
    fun isTinyUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val tinyUrls = listOf("bit.ly")
        return tinyUrls.any { url.contains(it) }
    }

    @JvmStatic
    fun isPost(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        // The digits after "p=" must reach the end of the lowercased string: ".../?p=42" matches,
        // while ".../?p=42&a=1" does not.
        val postRegex = Regex("(.*)p=[0-9]+$(.*)")
        return postRegex.containsMatchIn(url.toLowerCase(Locale.ROOT))
    }

    @JvmStatic
    fun isPage(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        // Zero or more digits are allowed, so a bare "?page_id=" matches, and "?PAGE_ID=7" matches
        // after lowercasing.
        val pageRegex = Regex("(.*)page_id=([0-9]*)")
        return pageRegex.containsMatchIn(url.toLowerCase(Locale.ROOT))
    }

    fun isAnchor(url: String?): Boolean {
        return if (url.isNullOrEmpty()) {
            false
        } else {
            url.contains("#")
        }
    }

    @JvmStatic
    fun isTag(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        // Any "/tag/" segment in the lowercased URL matches, for example "/blog/tag/news".
        val tagRegex = Regex("(.*)/tag/(.*)")
        return tagRegex.containsMatchIn(url.toLowerCase(Locale.ROOT))
    }

    @JvmStatic
    fun isInternalUri(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // Only the host is compared, exactly and case-sensitively, with the stored root_url
        // preference, so a match needs root_url to hold a bare host name; relative URLs have no
        // host and return false.
        val uri = Uri.parse(url)
        val host = uri.host
        val rootUrl = AppPreferences.getValue("root_url", "")

        if (host != null) {
            return host == rootUrl
        }

        return false
    }

    @JvmStatic
    fun openInCustomTab(context: Context, url: String?) {
        if (url == null || url.isEmpty()) return

        // The close icon is tinted white only on a dark toolbar background, so it stays visible
        // against the toolbar color.
        val bgColor = ToolbarUtils.getBackgroundColor()
        val nav = AppResources.getDrawable(R.drawable.ic_arrow_back)

        if (SettingsUtils.isColorDark(bgColor)) {
            DrawableCompat.setTint(nav, Color.WHITE)
        }
        val backBitmap = Utils.getBitmapFromDrawable(nav)
        try {
            val builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(bgColor)
            builder.setCloseButtonIcon(backBitmap)

            val customTabsIntent = builder.build()
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // tab.
            customTabsIntent.intent.flags = FLAG_ACTIVITY_NEW_TASK
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            openInBrowser(context, url)
        }
    }

    @JvmStatic
    fun openInNativeBrowser(context: Context, url: String?, title: String?) {
        if (url == null || url.isEmpty()) return

        // URL and title travel to WebActivity as extras; the title may be null or empty.
        val intent = Intent(context, WebActivity::class.java)
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(WebActivity.EXTRA_URL, url)
        intent.putExtra(WebActivity.EXTRA_TITLE, title)
        context.startActivity(intent)
    }

    @JvmStatic
    fun openInBrowser(context: Context, url: String?) {
        if (url == null || url.isEmpty()) return
        try {
            context.startActivity(Intent(ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            openInNativeBrowser(context, url, "")
        }
    }

    @JvmStatic
    fun openInSystemApp(context: Context, url: String?) {
        if (url == null || url.isEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e)
            }
            // Only URLs containing "spotify" get a second attempt; every other failure is just
            // logged.
            if (url.contains("spotify")) {
                openInSpotify(context, url)
            }
        }
    }

    @JvmStatic
    fun openInSpotify(context: Context, url: String?) {
        if (url == null || url.isEmpty()) return

        try {
            val intentUri = url.replace("//", "").replace("/", ":").split("?")

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(intentUri[0])

            // Names this app as the referrer through the standard referrer extra.
            intent.putExtra(
                "android.intent.extra.REFERRER",
                Uri.parse("android-app://${context.packageName}")
            )
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e)
            }
            // The target app is missing, so send the user to its store listing.
            installSpotify(context)
        }
    }

    @JvmStatic
    fun installSpotify(context: Context) {
        // Tries the market: scheme first; if no store app handles it, retries with the web store
        // URL, whose failure is only logged.
        try {
            val uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", "com.spotify.music")
                .appendQueryParameter(
                    "referrer",
                    "adjust_campaign=PACKAGE_NAME&adjust_tracker=ndjczk&utm_source=adjust_preinstall"
                )
                .build()
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            val uri = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", "com.spotify.music")
                .appendQueryParameter(
                    "referrer",
                    "adjust_campaign=PACKAGE_NAME&adjust_tracker=ndjczk&utm_source=adjust_preinstall"
                )
                .build()
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e)
                }
            }
        } catch (e: Exception) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e)
            }
        }
    }
}
