/*
 * Handles two jobs for a WebView: post-processing each loaded page and deciding where tapped links
 * go. When a page finishes, it injects a script that prefixes target=_blank links with external:
 * and hooks a file input, then adds the site-configured JavaScript and CSS. Link taps go through
 * handleUrlLoad, which sends images, PDFs, system schemes, internal site links and external links
 * to different viewers. Site links that are not recognized pages, posts or tags are resolved by a
 * permalink lookup on a background thread, and the result type picks the activity to start.
 * External links are content-type checked off the UI thread, so downloads get a confirm dialog
 * while the rest open in a custom tab or the in-app browser.
 */
package com.zalverel.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.NativeActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.listener.ArticleLoadHandlingListener;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.InternalLinkLoadingListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ZalverelDownloadManager;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.Utils;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;
import com.ncvnews.app.android.R;

import org.json.JSONObject;

public class ZalverelWebViewClient extends WebViewClient {
    private final Activity activity;

    private final MLWebView webView;

    private final ArticleLoadHandlingListener handleLoadUrlListener;

    private final InternalLinkLoadingListener handleInternalLinkListener;

    /**
     * Shared by all instances and read from preferences only while either is null. The preference
     * default is an empty string, so the first constructor call fixes both values for the life of
     * the process.
     */
    private static String webview_js = null;
    private static String webview_css = null;

    /**
     * One-shot flag: when set, handleUrlLoad consumes the next non-asset URL and clears the flag.
     */
    private boolean fromImagePager = false;
    /**
     * When false, handleUrlLoad returns false at once, so the WebView loads every link itself.
     * onPageFinished restores it to true only when it clears ignoreFirstUrl.
     */
    private boolean bAllowBrowserActivity = true;
    /**
     * Read by UrlWebViewClient to let http(s) navigations load in the view. It is cleared by the
     * next onPageFinished.
     */
    private boolean ignoreFirstUrl;

    public ZalverelWebViewClient(Activity activity, MLWebView webView, ArticleLoadHandlingListener handleLoadUrlListener, NativeFunctionsListener nativeFunctionsListener, InternalLinkLoadingListener loadingLinkListener){

        if (webview_css == null || webview_js == null){
            webview_js = AppPreferences.getValue("webview_js", "");
            webview_css = AppPreferences.getValue("webview_css", "");
        }

        this.activity = activity;
        this.webView = webView;
        this.handleLoadUrlListener = handleLoadUrlListener;
        this.handleInternalLinkListener = loadingLinkListener;

        // Registered before any page loads, so page scripts can reach the native interface under
        // NativeFunctionsInterface.INTERFACE_NAME.
        webView.addJavascriptInterface(new NativeFunctionsInterface(webView, activity, nativeFunctionsListener), NativeFunctionsInterface.INTERFACE_NAME);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Both flags are reset only when ignoreFirstUrl was set. If bAllowBrowserActivity was
        // cleared on its own, it stays cleared.
        if (ignoreFirstUrl) {
            ignoreFirstUrl = false;
            bAllowBrowserActivity = true;
        }
        // Hooks the file picker and marks target="_blank" links with the "external:" prefix
        view.loadUrl("javascript: ( function() { var fileInput = document.getElementById('input_5_2'); if (fileInput) fileInput.addEventListener('click', function(event){fileChooser.showPicker();});var elements = document.getElementsByTagName('a'); for(var i = 0; i < elements.length; i++) { \t\tvar elem = elements[i];if(elem.children.length==1){           if(elem.children[0].tagName=='img')               elem.addEventListener('click', function(event){    event.preventDefault();});       } \t\tif(elem.target == '_blank' && elem.getAttribute('href') != undefined && elem.getAttribute('href').indexOf('external:') != 0) { \t\t\telem.href = 'external:' + elem.href; \t\t} } })();");

        // The injected script skips links already starting with external:, so running it again on
        // the same page does not stack prefixes. The configured JavaScript is passed to loadUrl as
        // is, unlike the CSS, which is wrapped in a style element.
        if (!webview_js.isEmpty()) {
            view.loadUrl(webview_js);
        }
        if (!webview_css.isEmpty()){
            injectCSS(view, webview_css);
        }
        // The .ml_hide rule is added on every page, after any configured CSS.
        injectCSS(view,".ml_hide { display: none; }");
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Both listeners are optional; the commit-visible point ends both an article load and an
        // internal-link load.
        if(handleLoadUrlListener != null) {
            handleLoadUrlListener.onArticleLoaded();
        }
        if(handleInternalLinkListener != null){
            handleInternalLinkListener.onLoadingLinkFinished();
        }
    }

    private static void injectCSS(WebView view, String css) {
        // JSONObject.quote turns the CSS into a quoted, escaped JavaScript string literal, so
        // quotes, backslashes or newlines in it cannot end the script early. The style element is
        // appended to the first head element.
        view.loadUrl("javascript:(function() { " +
                "var head = document.getElementsByTagName('head')[0]; " +
                "var style = document.createElement('style');" +
                "style.type = 'text/css'; " +
                "style.innerHTML = " + JSONObject.quote(css) + "; " +
                "head.appendChild(style); })()");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);



    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true tells the WebView the link was handled here and must not be loaded; false
        // lets it load.
        return handleUrlLoad(url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    void setIgnoreFirstUrl(boolean ignoreFirstUrl) {
        this.ignoreFirstUrl = ignoreFirstUrl;
    }

    boolean getIgnoreFirstUrl() {
        return this.ignoreFirstUrl;
    }

    boolean handleUrlLoad(String url){
        // Checked before everything else, so while this is cleared even images and PDFs load in
        // the WebView.
        if (!bAllowBrowserActivity)
            return false;

        // The suffix checks come before the host check, so an image or PDF link opens in the
        // viewer or via ACTION_VIEW whether or not it is on the site.
        if(CommonFunctions.hasImageSuffix(url)) {
            new ImageSaveListener(activity, webView).launchImageViewer(url);
            return true;
        }
        if(CommonFunctions.hasPdfSuffix(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

        String rootURL = SettingsUtils.getRootUrl().replace("http://", "").replace("https://", "").replace("www.", "");
        // The bundled asset base URL returns false, so the WebView loads it itself.
        if(!url.equals("file:///android_asset/webkit/")) {
            // If url is from ImagePager activty, consume it here
            if (fromImagePager) {
                fromImagePager = false;
                return true;
            }

            boolean external = false;
            // This is the prefix added by the script injected in onPageFinished. Stripping it
            // restores the real URL, and the flag later lets the external-browser setting apply.
            if(url.startsWith("external:")){
                url = url.substring("external:".length());
                external = true;
            }

            boolean willDetectInternalLink = SettingsUtils.willDetectInternalLink();
            // These checks use contains, so a link with mailto:, tel:, maps: or fb: anywhere in
            // it, not only as its scheme, goes to a system app.
            if (url.contains("mailto:") || url.contains("tel:") || url.contains("maps:") || url.contains("fb:")) {
                // handle mailto:, tel: & maps:
                LinkUtil.openInSystemApp(activity, url);
            } else if (willDetectInternalLink && isSiteUrl(url, rootURL)
                    && !url.contains("twitter.com") && !url.contains("facebook.com")) {
                // handle internal links
                if (LinkUtil.isPage(url)) {
                    // Page and post ids are read from the URL itself, so these open without a
                    // network lookup. The page endpoint is the configured page URL with the id
                    // appended.
                    int pageId = CommonFunctions.getID(url);
                    String endPoint = SettingsUtils.getPageUrl() + pageId;
                    Intent intent = new Intent(activity, PageActivity.class);
                    intent.putExtra(PageActivity.EXTRA_ID, pageId);
                    intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, false);
                    intent.putExtra(PageActivity.EXTRA_URL, endPoint);
                    activity.startActivity(intent);
                } else if (LinkUtil.isPost(url)) {
                    int postId = CommonFunctions.getID(url);
                    Intent intent = new Intent(activity, ArticleActivity.class);
                    intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postId);
                    activity.startActivity(intent);
                } else if(LinkUtil.isTag(url)) {
                    // Tag links load in this view when it can handle its own links; otherwise they
                    // open in a new WebActivity.
                    openUrlInBrowserActivity(url);
                }else if (!url.endsWith("#")) {
                    if (handleLoadUrlListener != null) {
                        // Started is reported on the calling thread before the lookup. Finished is
                        // reported from the worker thread, before any activity starts and even
                        // when the lookup finds nothing.
                        handleLoadUrlListener.onUrlHandlingStarted();
                    }

                    final String finalUrl = url;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZalverelAPI api = new ZalverelAPI();

                            ZalverelAPI.permalinkResponse pr = api.getPostFromUrlRetrofit(finalUrl, true, 0);

                            if (handleLoadUrlListener != null) {
                                handleLoadUrlListener.onUrlHandlingFinished();
                            }

                            // A null response or type opens nothing. Otherwise the type picks the
                            // screen. A post opens the article by id, and a category opens a web
                            // or native list depending on the list-type setting, both with the
                            // category URL built from the id. A page reloads the original URL in
                            // WebActivity, and any other type is treated like a category in
                            // WebActivity.
                            if (pr != null && pr.type != null) {
                                switch (pr.type) {
                                    case "post":
                                        Intent intent = new Intent(BaseApplication.getContext(), ArticleActivity.class);
                                        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, pr.ID);
                                        activity.startActivity(intent);
                                        break;
                                    case "category":
                                        if (PostSettings.instance().getType() == ListType.WEB) {
                                            intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                            intent.putExtra(WebActivity.EXTRA_TITLE, pr.title);
                                            intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCategoryUrl(pr.ID));
                                            activity.startActivity(intent);
                                        } else {
                                            intent = new Intent(BaseApplication.getContext(), NativeActivity.class);
                                            intent.putExtra(NativeActivity.EXTRA_TITLE, pr.title);
                                            intent.putExtra(NativeActivity.EXTRA_ENDPOINT, SettingsUtils.getCategoryUrl(pr.ID));
                                            activity.startActivity(intent);
                                        }
                                        break;
                                    case "page":
                                        intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                        intent.putExtra(WebActivity.EXTRA_TITLE, pr.title);
                                        intent.putExtra(WebActivity.EXTRA_URL, finalUrl);
                                        activity.startActivity(intent);
                                        break;
                                    default:
                                        intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                        intent.putExtra(WebActivity.EXTRA_TITLE, pr.title);
                                        intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCategoryUrl(pr.ID));
                                        activity.startActivity(intent);
                                        break;
                                }
                            }
                        }
                    }).start();
                }
            } else  {
                // Reached by off-site links, and by site links when internal-link detection is off
                // or they contain twitter.com or facebook.com.
                if (LinkUtil.isTinyUrl(url)) {
                    LinkUtil.openInCustomTab(activity,url);// open tinyurl in a custom tab
                } else {
                    // This runs asynchronously, so true is returned before the destination is
                    // chosen.
                    proceedExternalLink(url, rootURL, external);
                }
            }
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * Uses the same lookup and type-to-activity mapping as the last branch of handleUrlLoad, but
     * reports to the internal-link listener and skips all of that method's checks. It always
     * returns true, since the lookup result only arrives later on the worker thread.
     */
    boolean proceedInternalLink(String url){
        if(handleInternalLinkListener != null){
            handleInternalLinkListener.onLoadingLinkStarted();
        }

        final String finalUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZalverelAPI api = new ZalverelAPI();

                ZalverelAPI.permalinkResponse pr = api.getPostFromUrlRetrofit(finalUrl, true,0);

                if (handleInternalLinkListener != null) {
                    handleInternalLinkListener.onLoadingLinkFinished();
                }

                if(pr != null && pr.type != null) {
                    switch (pr.type) {
                        case "post":
                            Intent intent = new Intent(BaseApplication.getContext(), ArticleActivity.class);
                            intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, pr.ID);
                            activity.startActivity(intent);
                            break;
                        case "category":
                            if(PostSettings.instance().getType() == ListType.WEB) {
                                intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                                intent.putExtra(WebActivity.EXTRA_TITLE, pr.title);
                                intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCategoryUrl(pr.ID));
                                activity.startActivity(intent);
                            }
                            else {
                                intent = new Intent(BaseApplication.getContext(), NativeActivity.class);
                                intent.putExtra(NativeActivity.EXTRA_TITLE, pr.title);
                                intent.putExtra(NativeActivity.EXTRA_ENDPOINT, SettingsUtils.getCategoryUrl(pr.ID));
                                activity.startActivity(intent);
                            }
                            break;
                        case "page":
                            intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                            intent.putExtra(WebActivity.EXTRA_TITLE, pr.title);
                            intent.putExtra(WebActivity.EXTRA_URL, finalUrl);
                            activity.startActivity(intent);
                            break;
                        default:
                            intent = new Intent(BaseApplication.getContext(), WebActivity.class);
                            intent.putExtra(WebActivity.EXTRA_TITLE, pr.title);
                            intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCategoryUrl(pr.ID));
                            activity.startActivity(intent);
                            break;
                    }
                }
            }
        }).start();


        return true;
    }

    /**
     * The content-type request runs on a new thread. A null result means the link was treated as a
     * download and the confirm dialog has taken over. Otherwise the destination is chosen on the
     * UI thread.
     */
    private void proceedExternalLink(final String url, final String rootURL, final boolean external) {
        // check to see if URL is a file download
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String urlForBrowser = checkContentTypeDownload(url);

                if (urlForBrowser != null) {
                    ZalverelWebViewClient.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The checks run in order, so a URL some installed app can open always
                            // goes to a custom tab with the possibly rewritten URL. This happens
                            // before the internal-browser and external-browser settings are
                            // consulted.
                            if(!ShareUtils.isUrlOpenableWithExternalApp(activity, url).isEmpty()){
                                LinkUtil.openInCustomTab(activity,urlForBrowser);
                            } else if (SettingsUtils.isInternalBrowserDisabled() ||
                                    (AppResources.getBoolean(R.bool.use_external_browser) && !isSiteUrl(url, rootURL) && external)) {
                                // Reached when the in-app browser is disabled, or when the app
                                // uses an external browser and the link is off-site and came from
                                // a target=_blank link. A custom tab is used if any activity
                                // resolves ACTION_VIEW for the original URL; otherwise the in-app
                                // browser is used.
                                PackageManager packageManager = activity.getPackageManager();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                if (intent.resolveActivity(packageManager) != null) {
                                    LinkUtil.openInCustomTab(activity,urlForBrowser);
                                } else {
                                    openUrlInBrowserActivity(urlForBrowser);
                                }
                            } else if (CommonFunctions.hasImageSuffix(url)) {
                                // Image links that no app claims open in the image viewer with the
                                // original, not the rewritten, URL.
                                new ImageSaveListener(activity, webView).launchImageViewer(url);
                            } else {
                                LinkUtil.openInCustomTab(activity,urlForBrowser);
                            }
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Returns the URL to open, or null when the link is treated as a download. For example, no
     * content type or text/html returns the URL unchanged, and application/pdf returns it appended
     * to a hosted document viewer URL. Meanwhile application/zip shows the confirm dialog and
     * returns null.
     */
    private String checkContentTypeDownload(final String url) {
        // Request the content type of the URL
        String contentType = ZalverelAPI.getContentType(url);
        // Check Webview supports this content - load in Webview UI if possible
        if (contentType == null) {
            return url;
        } else if (contentType.startsWith("application")) {
            // see if Google Document Reader can access
            if (contentType.startsWith("application/pdf")) {
                return "http://docs.google.com/gview?embedded=true&url=" + url;
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is posted to the UI thread because this method runs on
                        // proceedExternalLink's worker thread. Its message replaces __X__ with the
                        // file name taken from the URL, and only the positive button starts the
                        // download.
                        new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage(AppResources.getString(R.string.will_download).replace("__X__", Utils.getFileName(url)))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Start download
                                    ZalverelDownloadManager downloadManager = ZalverelDownloadManager.getDownloadManager();
                                    downloadManager.downloadImage(url);
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing
                                }
                            })
                            .show();
                    }});

                // Consume link
                return null;
            }
        }

        return url;
    }

    /** Whether the url's host (with its port) is the site's, whatever its path or query names. */
    private static boolean isSiteUrl(String url, String rootURL) {
        // getAuthority keeps any port and user info, and endsWith also matches subdomains. With
        // stripped root D, the authority news.D matches but D:8080 does not. A mailto: link has no
        // authority, so it fails.
        String host = Uri.parse(url).getAuthority();
        return host != null && host.endsWith(rootURL);
    }

    private void openUrlInBrowserActivity(String url){
        // canHandleOwnLinks decides whether the link replaces the current page in this view or
        // opens a new WebActivity carrying only the URL extra.
        if (webView.canHandleOwnLinks) {
            webView.loadUrl(url);
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            activity.startActivity(intent);
        }
    }

    void setFromImagePager(boolean _fromImagePager) {
        fromImagePager = _fromImagePager;
    }

    /**
     * Clearing this makes handleUrlLoad let the WebView load links itself until a page finishes
     * while ignoreFirstUrl is set.
     */
    void setAllowOpenBrowserActivity(boolean allow) {
        bAllowBrowserActivity = allow;
    }
}
