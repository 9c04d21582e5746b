/*
 * Shares a post as plain text through the system chooser, and finds the apps other than browsers
 * that can open a URL.
 */
package com.zalverel.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.zalverel.`object`.Post

object ShareUtils {
    @JvmStatic
    fun sharePost(activity: Activity, post: Post) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, post.title)
        intent.putExtra(Intent.EXTRA_TEXT, post.title + "\n" + post.url)
        activity.startActivity(Intent.createChooser(intent, post.title))
    }

    /** The packages, browsers aside, that open the URL; empty when only browsers or none do. */
    @JvmStatic
    fun isUrlOpenableWithExternalApp(activity: Activity, url: String): List<String> {
        val pm = activity.packageManager
        // Anything that handles a bare http URL counts as a browser, so for a URL handled by a
        // browser and one other app, only the other app's package is returned.
        val browsers = pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            PackageManager.MATCH_ALL).map { it.activityInfo.packageName }
        return pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0)
            .map { it.activityInfo.packageName }.filter { it !in browsers }
    }
}
