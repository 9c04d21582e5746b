/*
 * Displays one post inside a WebView, with an optional header poster image above it. The post is
 * fetched by id and endpoint through a background task that is bridged into a coroutine flow. Its
 * HTML gets a font-size style injected before it is loaded into the WebView. When featured images
 * are shown, the layout wraps the page in an outer ScrollView, so scroll saving, restoring and
 * anchor jumps act on that view; otherwise they act on the WebView itself. Billing and ad
 * callbacks together decide whether the banner container is visible. The fragment must be built
 * through newInstance so that options and callback exist before onViewCreated reads them, and a
 * local auth-state broadcast triggers a refetch.
 */
package com.zalverel.presentation.ui.article

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.zalverel.activity.FullScreenChromeClient
import com.zalverel.application.AppPreferences
import com.zalverel.application.AppResources
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.config.LoginSettings
import com.zalverel.config.PostSettings
import com.zalverel.config.type.AdPosition
import com.zalverel.config.type.LoginType
import com.zalverel.listener.ArticleLoadHandlingListener
import com.zalverel.listener.ImageClickListener
import com.zalverel.listener.ImageSaveListener
import com.zalverel.`object`.Image
import com.zalverel.`object`.Post
import com.zalverel.presentation.ui.ConfigurableFragment
import com.zalverel.subscription.BillingManager
import com.zalverel.tasks.LoadPostAsyncTask
import com.zalverel.tasks.LoadPostTaskResultCallback
import com.zalverel.tools.AdFunctions
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.CropTransformation
import com.zalverel.tools.DatabaseFunctions
import com.zalverel.tools.EventsTracker
import com.zalverel.tools.LoadingErrorHandler
import com.zalverel.tools.MySharedPreferences
import com.zalverel.tools.ads.AdPlace
import com.zalverel.utils.LinkUtil
import com.zalverel.utils.SettingsUtils
import com.zalverel.utils.Utils
import com.zalverel.webview.MLWebView
import com.zalverel.webview.ZalverelWebViewClient
import com.zalverel.webview.interfaces.ArticleJavascriptInterface
import com.ncvnews.app.android.R

import org.json.JSONObject

import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

/**
 * Acts as its own ad, billing and URL-handling listener, so all banner-visibility and progress
 * updates arrive as callbacks on this instance.
 */
@ExperimentalCoroutinesApi
@InternalCoroutinesApi
class ArticleFragment : ConfigurableFragment<ArticleFragment.ArticleOptions>(), BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener, AdPlace.AdFinishedLoadingListener, ArticleLoadHandlingListener {
    /**
     * Set only through newInstance; it is told about each loaded post before the page is rendered.
     */
    private var callback: OnArticleLoadedCallback? = null

    internal lateinit var loadingError: LoadingErrorHandler
    /**
     * Guards fetchArticle against overlapping loads. It is set in the flow's onStart and cleared
     * in catch or after collect renders the post.
     */
    internal var isArticleLoading = false

    /**
     * Created only for subscription login types. While it stays null, banner visibility follows
     * the ad load status alone.
     */
    private var billingManager: BillingManager? = null

    private lateinit var bannerAd: AdPlace

    private lateinit var progressBar: ProgressBar
    private lateinit var progressLayout: RelativeLayout

    private lateinit var webView: MLWebView
    private var scrollView: ScrollView? = null
    private var headerImage: ImageView? = null

    /**
     * Cap on the poster height, read from an integer resource each time refreshPoster runs.
     */
    private var posterMaxHeight: Int = 0
    /**
     * Decided once in onCreateView; it selects both the layout and which view owns the scrolling.
     */
    private var showPoster: Boolean = false

    /**
     * Last saved vertical offset. The initial 200 is what gets restored if no save has happened
     * yet.
     */
    private var scrollY: Int = 200

    /**
     * Images of the last loaded post; the first one becomes the poster, and an empty list means no
     * poster is drawn.
     */
    private var imagesList = emptyList<Image>()



    /**
     * Refetches the article whenever the "updated-auth-state" local broadcast arrives. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private val updatingArticleReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            fetchArticle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers through the application context, the same one onDestroy uses to unregister.
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).registerReceiver(updatingArticleReceiver, IntentFilter("updated-auth-state"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        showPoster = PostSettings.instance().isFeaturedImagesShow

        // The poster layout is the one expected to hold the scroll view and header image, which is
        // why those two fields are nullable.
        return inflater.inflate(
            if (showPoster) R.layout.fragment_article else R.layout.fragment_article_new,
            container,
            false
        )
    }

    @ExperimentalCoroutinesApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initView assigns webView, the progress views and loadingError, which
        // initWebView and fetchArticle then use.
        initView(view)
        initBillingAndAds(view)
        initWebView()

        fetchArticle()
    }

    private fun initView(view: View) {
        headerImage = view.findViewById(R.id.article_img)
        scrollView = view.findViewById(R.id.scroll_view)
        webView = view.findViewById(R.id.webview)

        progressBar = view.findViewById(R.id.article_loading)
        Utils.setProgressBarColor(progressBar)

        progressLayout = view.findViewById(R.id.progress_layout)
        Utils.setProgressBarColor(view.findViewById<ProgressBar>(R.id.progress_bar))

        loadingError = LoadingErrorHandler()
        loadingError.setView(view.findViewById(R.id.layout_error))
        // The retry button on the error view simply runs the same fetch again.
        loadingError.setAction(object : LoadingErrorHandler.OnRetryListener {
            override fun onClick() {
                fetchArticle()
            }
        })
    }

    private fun initBillingAndAds(view: View) {
        val loginType = LoginSettings.instance().type

        // Billing is only needed when the login type involves a subscription.
        if (loginType == LoginType.SUBSCRIPTION || loginType == LoginType.LOGIN_SUBSCRIPTION)
            billingManager = BillingManager(activity, this, this)

        val platform = AdSettings.instance().platform
        val ad_unit = AdSettings.instance().nativeAdArticleUnitId

        // The ad container is chosen by nativeAdArticlePosition, while the tracking position below
        // is chosen by the separate bannerPosition setting.
        bannerAd = if (AdSettings.instance().nativeAdArticlePosition === AdPosition.TOP)
            AdPlace(view.findViewById(R.id.top_ad_banner))
        else
            AdPlace(view.findViewById(R.id.bottom_ad_banner))
        bannerAd.listener = this

        // With an empty unit id no banner is requested; the container's visibility is then settled
        // only through the billing or ad callbacks.
        if (ad_unit.isNotEmpty()) {
            val position = if (AdSettings.instance().bannerPosition === AdPosition.BOTTOM)
                EventsTracker.AdPosition.BANNER_ARTICLE_BOTTOM
            else
                EventsTracker.AdPosition.BANNER_ARTICLE_TOP

            // The banner is requested only for users who are neither authorized nor subscribed.
            if (!AuthorizeFunctions.isAuthorized() && !AuthorizeFunctions.isSubscribed())
                AdFunctions.loadBanner(platform, ad_unit, bannerAd, position)
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val fullScreenChromeClient = FullScreenChromeClient(activity, webView)
        webView.setWebChromeClient(fullScreenChromeClient)
        webView.setup(
            activity,
            object :
                ZalverelWebViewClient(activity, webView, this@ArticleFragment, null, null) {
                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // For an anchor link, JavaScript returns the target element's offsetTop as a
                    // fraction of the body height, and that fraction is scaled to pixels of
                    // whichever view scrolls.
                    if (LinkUtil.isAnchor(url)) {
                        val anchor = url?.split("#")?.get(1)
                        anchor?.let {
                            // Javascript to enable link to #anchor
                            val javascriptHtmlCodeOffsetTop =
                                "javascript:(function(){ return document.getElementById(${JSONObject.quote(it)}).offsetTop / document.body.offsetHeight; })()"
                            webView.evaluateJavascript(javascriptHtmlCodeOffsetTop,
                                object : ValueCallback<String?> {
                                    override fun onReceiveValue(value: String?) {
                                        // The result arrives as a JSON text. It is the text "null"
                                        // when no element matches, and only results longer than
                                        // five characters are used, so "0.4523" passes while "0.5"
                                        // does not.
                                        if (value != "null" && value != null && value.length > 5) {
                                            // Example without a poster: a fraction of 0.5 with
                                            // contentHeight 4000 and scale 2.0 gives y = 4000 px.
                                            // With a poster, the WebView's own height replaces
                                            // contentHeight × scale.
                                            val y = value.toDouble() * (if (showPoster) webView.height.toFloat() else webView.contentHeight * webView.scale)
                                            val rounded = y.toInt()

                                            if (showPoster) {
                                                scrollView?.scrollTo(0, rounded)
                                            } else {
                                                webView.scrollTo(0, rounded)
                                            }
                                        }
                                    }
                                })
                        }
                    } else {
                        return super.shouldOverrideUrlLoading(view, url)
                    }

                    // Returning true stops the WebView from navigating, so anchor clicks only
                    // scroll.
                    return true
                }
                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                    // Every newly committed page starts at the top.
                    webView.scrollTo(0,0)
                }
            })

        // Full-screen video can disturb the scroll offset, so it is saved on entering full screen
        // and restored on leaving.
        fullScreenChromeClient.setFullScreenListener(object :
            FullScreenChromeClient.FullScreenListener {
            override fun onFullScreenShown() {
                saveScrollPosition()
            }

            override fun onFullScreenHidden() {
                scrollFocusFix()
            }
        })

        webView.setImageTouchListener(ImageSaveListener(context, webView))
        // Tags the WebView with the post id it displays.
        webView.tag = options.postId
        webView.isDrawingCacheEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.domStorageEnabled = true
        webView.settings.blockNetworkImage = false
        webView.settings.blockNetworkLoads = false
        webView.settings.loadsImagesAutomatically = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.setAppCachePath(context!!.cacheDir.path)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The display width may have changed, so the poster size is recomputed.
        refreshPoster()
    }

    override fun onResume() {
        super.onResume()

        webView.onResume()
        // Restores the offset saved in onPause.
        scrollFocusFix()

        // The billing connection is renewed on each resume, which also re-evaluates banner
        // visibility.
        billingManager?.let {
            showAdsPlace(it)
            it.onResume()
        }
    }

    override fun onPause() {
        webView.onPause()
        billingManager?.onPause()
        saveScrollPosition()

        super.onPause()
    }

    override fun onDestroy() {
        billingManager?.destroy()
        webView.destroy()

        LocalBroadcastManager.getInstance(BaseApplication.getContext()).unregisterReceiver(updatingArticleReceiver)

        super.onDestroy()
    }

    override fun onAdLoadFinished() {
        // With a billing manager, visibility waits for the billing check. Without one,
        // UNDETERMINED and FAIL hide the container and every other status shows it.
        billingManager?.let { showAdsPlace(it) } ?: when (bannerAd.loadStatus) {
            AdPlace.LoadStatus.UNDETERMINED -> bannerAd.adContainer.visibility = View.GONE
            AdPlace.LoadStatus.FAIL -> bannerAd.adContainer.visibility = View.GONE
            else -> bannerAd.adContainer.visibility = View.VISIBLE
        }
    }

    override fun onPurchasesUpdated(purchases: MutableList<Purchase>?) {
        // Purchase results can arrive after the fragment is detached, when context and views are
        // no longer usable.
        if (isAdded) {
            MySharedPreferences(context).setPreferencesSubscriptionOrderIdsFromPurchases(purchases)

            // The user counts as subscribed if already flagged, or if any purchase SKU equals the
            // configured purchase id.
            var isSubscribed = AuthorizeFunctions.isSubscribed()
            for (item in purchases!!) {
                if (item.sku == AuthorizeFunctions.getPurchaseId())
                    isSubscribed = true
            }

            val showAdsSubscribed = if (Utils.isTablet(activity)) AdSettings.instance().isTabletBannerAdShow else AdSettings.instance().isPhoneBannerAdShow
            // The banner shows when the user is not subscribed, or when settings for this device
            // class (tablet or phone) allow ads for subscribers.
            bannerAd.adContainer.visibility = if (!isSubscribed || showAdsSubscribed) View.VISIBLE else View.GONE
        }
    }

    override fun onServiceConnected() {
        billingManager?.queryPurchases()
    }

    override fun onUrlHandlingStarted() {
        // Posting to the view runs the change on the UI thread, whatever thread the handler was
        // called on.
        progressBar.post {
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun onUrlHandlingFinished() {
        progressBar.post {
            progressBar.visibility = View.GONE
        }
    }

    override fun onArticleLoaded() {
        // The full loading overlay is removed only once the WebView reports the article loaded.
        progressLayout.post {
            progressLayout.visibility = View.GONE
        }

        loadingError.hide()
    }
    
    /**
     * Renders a fetched post: notifies the callback, stores its images, draws the poster, loads
     * the HTML and records tracking. imagesList must be set before refreshPoster, which reads it.
     */
    internal fun refreshArticle(post: Post) {
        callback?.onArticleLoaded(post)

        val content = post.content
        imagesList = post.list_images

        if (DatabaseFunctions.isPostInFavorites(post.id)) {
            EventsTracker.getTracker().trackFavorites("clicked", post)
        }

        refreshPoster()

        webView.loadDataWithBaseURL(post.url, injectTextSizeCSS(content), "text/html", "UTF-8", null)
        // The interface is exposed to page scripts under the name "jsInterface" and is handed the
        // post's image list.
        webView.addJavascriptInterface(ArticleJavascriptInterface(activity, post.list_images, webView), "jsInterface")

        // Open tracking and counters run only when the fragment is visible to the user, so pages
        // loaded off screen are not counted.
        if (userVisibleHint) {
            EventsTracker.getTracker().trackPostOpen(post)
            CommonFunctions.addPostsPerSession()
            DatabaseFunctions.addPostOpenCount(post)
        }
    }

    /**
     * Splits the HTML at "</head>" and appends a style block to the first piece. For
     * "<head>x</head><body>y", the medium size yields "<head>x<style>body.mb_body { font-size:
     * 18px; }</style><body>y". The split drops the closing tag itself, only the first two pieces
     * are joined, and the content must contain "</head>".
     */
    private fun injectTextSizeCSS(data: String): String {
        val template = data.split("</head>".toRegex()).toTypedArray()

        var style = "<style>"
        // The preference stores the view id of the chosen size option and defaults to normal; an
        // unmatched id leaves the style block empty.
        when (AppPreferences.getValue("article_text_size", R.id.normal_size)) {
            R.id.large_size ->
                style += "body.mb_body { font-size: 24px; }"
            R.id.medium_size ->
                style += "body.mb_body { font-size: 18px; }"
            R.id.normal_size ->
                style += "body.mb_body { font-size: 16px; }"
        }
        style += "</style>"

        template[0] = template[0] + style
        return template[0] + template[1]
    }

    private fun fetchArticle() {
        // A fetch already in flight makes repeat calls, from retry or a broadcast, do nothing.
        if (isArticleLoading)
            return

        // Shows the full overlay, hides the small URL spinner, and clears any previous error.
        progressLayout.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        loadingError.hide()

        // fetching article data
        val loadPostAsyncTaskCallbackFlow = channelFlow {
            val loadPostTaskResultCallback = object: LoadPostTaskResultCallback {
                override fun onPostFailed() {
                    // Closing with an exception sends the failure to the catch operator below.
                    close(Exception("Can not load post"))
                }

                override fun onPostReceived(post: Post) {
                    // Emitting one post and then closing completes the flow after a single item.
                    offer(post)
                    close()
                }
            }

            val task = LoadPostAsyncTask(loadPostTaskResultCallback, options.endpoint)
            // Runs on the thread pool so this task does not wait behind other AsyncTasks on the
            // serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options.postId)
            // Keeps the flow open until a callback closes it; if collection is cancelled first,
            // the task is cancelled.
            awaitClose {
                task.cancel(true)
            }
        }

        // Collects on Main so catch and collect can touch views, while flowOn(IO) applies only to
        // the upstream channelFlow.
        CoroutineScope(Dispatchers.Main).launch {
            loadPostAsyncTaskCallbackFlow
            .flowOn(Dispatchers.IO)
            .onStart {
                // onStart runs before the upstream starts, so the guard is raised before the task
                // is submitted.
                isArticleLoading = true
            }
            .catch {
                // On failure both spinners are hidden, the error view with its retry action is
                // shown, and the guard is released.
                progressLayout.visibility = View.GONE
                progressBar.visibility = View.GONE
                loadingError.show()
                isArticleLoading = false
            }
            .collect { post ->
                refreshArticle(post)
                isArticleLoading = false
            }
        }
    }

    /**
     * Draws the first image as a header, scaled to the screen width and cropped from the top to at
     * most posterMaxHeight.
     */
    private fun refreshPoster() {
        if (!showPoster || imagesList.isEmpty())
            return

        val image = imagesList[0]
        // A big thumbnail with a non-empty URL is preferred and centered; otherwise the medium
        // image is used.
        val imageStructure = if (image.big_thumb != null && image.big_thumb.url != null && image.big_thumb.url.isNotEmpty()) {
            headerImage?.scaleType = ImageView.ScaleType.CENTER
            val big = image.big_thumb
            // Prefixes a relative URL with the root URL. The prefix is written back into the
            // image, so later calls no longer see a leading "/" and do not add it again.
            if (big.url.startsWith("/")) {
                big.url = SettingsUtils.getRootUrl() + big.url
            }
            big
        } else {
            image.medium
        }

        if (imageStructure != null) {
            val width = activity!!.windowManager.defaultDisplay.width
            posterMaxHeight = AppResources.getInteger(R.integer.header_img_height)

            if (imageStructure.height > 0 && imageStructure.width > 0) {
                val requestCreator = Glide
                    .with(this)
                    .load(imageStructure.url)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                // Keeps the aspect ratio at screen width, using integer division. For an 800×600
                // image on a 1080-wide screen, height = 600 × 1080 / 800 = 810. If the cap were
                // 400, the image would be cropped from the top to 1080×400.
                val height = imageStructure.height * width / imageStructure.width

                headerImage?.maxHeight = height
                requestCreator.override(width, height)

                if (height > posterMaxHeight) {
                    requestCreator.bitmapTransform(
                        CropTransformation(activity, width, posterMaxHeight, CropTransformation.CropType.TOP)
                    )
                    headerImage?.maxHeight = posterMaxHeight
                } else {
                    requestCreator.bitmapTransform(
                        CropTransformation(activity, width, height, CropTransformation.CropType.TOP)
                    )
                }

                requestCreator.into(headerImage)
            } else {
                // Without known dimensions, the bitmap is fetched once to measure it, and the
                // measurement configures the second request before it loads into the header.
                val requestCreator = Glide
                        .with(this)
                        .load(imageStructure.url)

                headerImage?.setScaleType(ImageView.ScaleType.CENTER_CROP)

                Glide
                    .with(this)
                    .load(imageStructure.url)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap?>?) {
                            if (bitmap != null) {
                                val bitmapWidth = bitmap.width
                                val bitmapHeight = bitmap.height

                                if (bitmapWidth > 0 && bitmapHeight > 0) {
                                    // Same aspect-ratio formula as above, using the measured
                                    // bitmap size.
                                    val height = bitmapHeight * width / bitmapWidth

                                    requestCreator.override(width, height)
                                    if (height > posterMaxHeight) {
                                        requestCreator.bitmapTransform(
                                            CropTransformation(activity, width, posterMaxHeight, CropTransformation.CropType.TOP)
                                        )
                                        headerImage?.maxHeight = posterMaxHeight
                                    } else {
                                        headerImage?.maxHeight = height
                                    }
                                    headerImage?.maxWidth = width
                                }

                                // The load happens even when the bitmap reports zero size, just
                                // without the size override.
                                requestCreator.into(headerImage)
                            }
                        }
                    })
            }

            // Clicking the poster opens the image viewer at the poster's URL.
            headerImage?.setOnClickListener(object : View.OnClickListener {
                val imageSaveListener: ImageClickListener = ImageSaveListener(activity, webView)

                override fun onClick(view: View) {
                    imageSaveListener.launchImages(imageStructure.url)
                }
            })
        }
    }

    /**
     * Connects to billing. The first Runnable requests purchases; the second sets visibility from
     * the ad load status alone, showing the container only on SUCCESS.
     */
    private fun showAdsPlace(billingManager: BillingManager) {
        // Once the manager is destroyed, no reconnect is attempted.
        if (!billingManager.isDestroyed) {
            billingManager.startServiceConnection(Runnable {
                billingManager.queryPurchases()
            }, Runnable {
                if (bannerAd.loadStatus == AdPlace.LoadStatus.SUCCESS)
                    bannerAd.adContainer.visibility = View.VISIBLE
                else
                    bannerAd.adContainer.visibility = View.GONE
            })
        }
    }

    /**
     * Reads the offset from whichever view scrolls in the current mode; the WebView is the
     * fallback when the scroll view is missing.
     */
    private fun saveScrollPosition() {
        if (showPoster && scrollView != null) {
            scrollY = scrollView!!.scrollY
        } else {
            scrollY = webView.scrollY
        }
    }

    /**
     * Restores the saved offset to the same view that saveScrollPosition read from.
     */
    private fun scrollFocusFix() {
        if (showPoster)
            scrollView?.scrollTo(0, scrollY)
        else
            webView.scrollTo(0, scrollY)
    }

    /**
     * Receives each post as soon as it is fetched, before it is rendered.
     */
    interface OnArticleLoadedCallback {
        fun onArticleLoaded(post: Post)
    }

    /**
     * Post id and endpoint that fetchArticle passes to the load task; Parcelable so it can be
     * stored in a Bundle.
     */
    @Parcelize data class ArticleOptions(var postId: Int, var endpoint: String): Parcelable

    companion object {

        /**
         * Sets options and callback on a fresh instance; both must be in place before the view is
         * created.
         */
        @JvmStatic
        fun newInstance(options: ArticleOptions, callback: OnArticleLoadedCallback): ArticleFragment {
            val fragment = ArticleFragment()
            fragment.options = options
            fragment.callback = callback

            return fragment
        }
    }
}
