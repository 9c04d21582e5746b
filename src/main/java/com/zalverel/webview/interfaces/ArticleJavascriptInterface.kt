/*
 * Lets the article page's script open one of the post's images by its position in the post's image
 * list. Script calls arrive off the main thread, so the launch of the image screen is posted to
 * the WebView's thread.
 */
package com.zalverel.webview.interfaces

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.zalverel.`object`.Image
import com.zalverel.listener.ImageSaveListener

/** Called by the article page ("jsInterface") when an image of the post is tapped. */
class ArticleJavascriptInterface(private val activity: Activity?,
                                 private val images: List<Image>,
                                 private val webView: WebView) {

    @JavascriptInterface
    fun openImage(index: Int) {
        val image = images.getOrNull(index) ?: return
        // An index outside the list, or an image with neither a medium nor a big thumbnail URL,
        // ends the call silently. The medium URL wins when both are present.
        val url = image.medium?.url ?: image.big_thumb?.url ?: return
        webView.post { ImageSaveListener(activity, webView).launchImages(url) }
    }
}
