/*
 * Bridges calls made by JavaScript in an MLWebView page to native app behaviour: opening articles,
 * links, paywall, login or purchase flows, storing comment headers and refreshing the page or
 * bottom tabs. Each @JavascriptInterface method takes raw, possibly null strings from the page and
 * validates or maps them before acting. Work that reads or drives the WebView is posted to the
 * view's thread, while other actions start activities or call helpers directly. Anything the
 * bridge does not handle itself is passed to the optional listener, so a null listener drops those
 * requests silently.
 */
package com.zalverel.webview.interfaces

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.webkit.JavascriptInterface

import com.zalverel.activity.ArticleActivity
import com.zalverel.activity.BaseLoginActivity
import com.zalverel.activity.LoginActivity
import com.zalverel.activity.OAuthActivity
import com.zalverel.activity.PayWallActivity
import com.zalverel.application.BaseApplication
import com.zalverel.config.type.OpeningMethod
import com.zalverel.listener.NativeFunctionsListener
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.PianoClient
import com.zalverel.utils.LinkUtil
import com.zalverel.webview.MLWebView

/**
 * Interface used for loading articles and pages in webview.
 */
class NativeFunctionsInterface(private val webView: MLWebView,
                               private val context: Context,
                               private val listener: NativeFunctionsListener?) {

    /** Available action types for webview buttons.  */
    private enum class ActionType(private val value: String) {
        SUBSCRIPTION("subscription_screen"),
        PURCHASE("in_app_purchase"),
        LOGIN("login"),
        ANOTHER("another");

        override fun toString(): String = value

        companion object {

            /**
             * Use this in place of valueOf.
             * @param value a string which value is matching type.
             * @return the Enum corresponding to matching string.
             */
            fun fromString(value: String?): ActionType {
                // Case-insensitive linear search over the enum's raw strings; a null or unknown
                // value matches nothing and yields ANOTHER, so callers never get an exception for
                // bad input.
                for (v in ActionType.values()) {
                    if (v.value.equals(value, ignoreCase = true)) {
                        return v
                    }
                }
                return ActionType.ANOTHER
            }
        }
    }

    /**
     * Opens article detail in [ArticleActivity].
     *
     * @param id article id
     */
    @JavascriptInterface
    fun handlePost(id: String?) {
        // Rejects null and any id containing the text "null", and the next line drops non-numeric
        // ids, so "42" opens article 42 while "abc" does nothing.
        if (id == null || id.contains("null")) { return }
        val articleId = id.toIntOrNull() ?: return
        val intent = Intent(context, ArticleActivity::class.java)
        // JavaScript bridge methods run off the UI thread, so reading webView.url and starting the
        // activity are posted to the view's thread.
        webView.post {
            intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, articleId)
            intent.putExtra(ArticleActivity.EXTRA_ENDPOINT, webView.url)
            context.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun setMLCommenter(headers: String?) {
        // Headers are stored even when null or empty, but listeners are only notified through the
        // local broadcast when there is actual header content.
        AuthorizeFunctions.setCommentsHeaders(headers)
        if (!headers.isNullOrEmpty()) {
            val updateCommentsIntent = Intent("updated-comments-state")
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(updateCommentsIntent)
        }
    }

    /**
     * Opens url in [OpeningMethod] type of browser.
     *
     * @param url url
     * @param title title of page being opened
     * @param openingMethod compatible opening method raw string.
     */
    @JavascriptInterface
    fun handleLink(url: String?, title: String?, openingMethod: String?) {
        // The raw method string is mapped to an OpeningMethod and each value chooses which
        // LinkUtil helper opens the url.
        val method = OpeningMethod.fromString(openingMethod)
        when (method) {
            OpeningMethod.NATIVE -> LinkUtil.openInNativeBrowser(context, url, title)
            OpeningMethod.INTERNAL -> LinkUtil.openInCustomTab(context, url)
            OpeningMethod.EXTERNAL -> LinkUtil.openInBrowser(context, url)
        }
    }

    /**
     * Handles button actions.
     *
     * @param actionType the button action type. See [ActionType].
     * @param productId purchase id.
     * @param url url being opened.
     */
    @JavascriptInterface
    fun handleButton(actionType: String?, productId: String?, url: String?) {
        // Unrecognised or null action strings become ANOTHER and fall to the else branch, where
        // the listener receives the original raw string.
        val type = ActionType.fromString(actionType)
        when (type) {
            ActionType.SUBSCRIPTION -> {
                // Tracking records the raw string as sent by the page, not the normalised enum
                // value.
                EventsTracker.getTracker().trackSubscribeClickAction(actionType)
                val paywallIntent = Intent(context, PayWallActivity::class.java)
                paywallIntent.putExtra(PayWallActivity.URL_EXTRA, url)
                context.startActivity(paywallIntent)
            }
            ActionType.PURCHASE -> {
                EventsTracker.getTracker().trackSubscribeClickAction(actionType)
                listener?.onHandleSubscriptionButton(productId)
            }
            ActionType.LOGIN -> {
                // Both login screens get EXTRA_CAN_BACK set to true; only the activity class
                // depends on whether PianoClient is enabled.
                if (PianoClient.isEnabled()) {
                    val intent = Intent(context, OAuthActivity::class.java)
                    intent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, LoginActivity::class.java)
                    intent.putExtra(BaseLoginActivity.EXTRA_CAN_BACK, true)
                    context.startActivity(intent)
                }
            }
            else -> listener?.onHandleButton(actionType)
        }

    }

    /**
     * Reloads the currently opened url. See [MLWebView.getUrl].
     */
    @JavascriptInterface
    fun reloadWebview() {
        webView.post {
            // Without internet the reload is skipped entirely, so the cache is not cleared and the
            // current page stays visible.
            if (CommonFunctions.hasInternet()) {
                webView.clearCache(true)
                webView.loadUrl(webView.url)
            }
        }
    }

    @JavascriptInterface
    fun reloadTabs(jsonArray: Array<String>?) {
        if (jsonArray != null) {
            // Each entry is parsed with Integer.parseInt, so ["1","3"] becomes [1, 3], while a
            // non-numeric entry throws NumberFormatException before the tabs are updated.
            val parsed = jsonArray.map(Integer::parseInt).toIntArray()
            CommonFunctions.updateBottomTabs(parsed)
        } else {
            // A null array means no specific tab list was sent, so the loaded pages are refreshed
            // instead.
            CommonFunctions.updatingLoadedPages()
        }
    }

    companion object {

        const val INTERFACE_NAME = "nativeFunctions"
    }
}
