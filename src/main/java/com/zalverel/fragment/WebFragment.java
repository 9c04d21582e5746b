/*
 * Shows one configured endpoint in an MLWebView and falls back to a cached copy of the page when
 * the device is offline or a load fails. The Builder sets the endpoint, navigation type and tab
 * number. onViewCreated then wires the views and two local broadcast receivers and runs
 * initWebView at once, or later through onUserVisibleHint for the first pager tab. initWebView
 * installs the error, link-progress and file-chooser handling, picks a cache mode and starts the
 * first load. Most URLs pass through AuthorizeFunctions.updateLinkIfNeeded before loading. Request
 * code 500 (login) and code 1 (file chooser) come back through onActivityResult.
 */
package com.zalverel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.OAuthActivity;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.ArticleLoadHandlingListener;
import com.zalverel.listener.InternalLinkLoadingListener;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tasks.CashedDataSyncTask;
import com.zalverel.tasks.LoadCacheTaskResultCallback;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.LoadingErrorHandler;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.ZalverelChromeClient;
import com.zalverel.webview.UrlWebViewClient;
import com.ncvnews.app.android.R;

import okhttp3.HttpUrl;

public class WebFragment extends EndpointFragmentAbstract implements ArticleLoadHandlingListener {

    private MLWebView webView;
    private ProgressBar linkLoadingProgress;

    private ValueCallback<Uri[]> filePathCallback;

    private NativeFunctionsListener nativeFunctionsListener;

    /**
     * Bottom tab this page belongs to, set by the Builder and matched against the TAB_NUMBER extra
     * of an auth update; it stays 0 when the Builder never sets it.
     */
    int bottomTabNumber = 0;

    /**
     * Only fragments of type COMMENTS react. They rebuild the comments URL from the endpoint's
     * post_id rather than reloading the current page.
     */
    private final BroadcastReceiver updatingCommentsPage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (type == NavigationType.COMMENTS) {
                loadCommentsUrl(endpoint);
            }
        }
    };

    /**
     * Reloads the page currently shown, not the endpoint, so the URL is passed through
     * updateLinkIfNeeded again after the auth state changes.
     */
    private final BroadcastReceiver updatingPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // webView is null after onDestroyView and getUrl() is null before the first load, so
            // neither case reloads.
            if (webView != null && webView.getUrl() != null) {
                // With a TAB_NUMBER array, this page reloads only if its bottomTabNumber is
                // listed; for example, {0, 2} reloads tabs 0 and 2. A missing extra or a null
                // array reloads every page.
                if (intent.hasExtra("TAB_NUMBER")) {
                    int[] array = intent.getIntArrayExtra("TAB_NUMBER");
                    if (array != null) {
                        for (int tab : array) {
                            if (tab == bottomTabNumber) {
                                showLoading();
                                loadUrlWithCheck(webView.getUrl());
                            }
                        }
                    } else {
                        showLoading();
                        loadUrlWithCheck(webView.getUrl());
                    }
                } else {
                    showLoading();
                    loadUrlWithCheck(webView.getUrl());
                }
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        view.findViewById(R.id.web_layout).setVisibility(View.VISIBLE);

        webView = view.findViewById(R.id.webview);
        // Retry reloads the configured endpoint, not whichever page was last open.
        loadingError.setAction(new LoadingErrorHandler.OnRetryListener() {
            @Override
            public void onClick() {
                loadUrlWithCheck(endpoint);
            }
        });
        linkLoadingProgress = view.findViewById(R.id.link_loading_progress);
        // MULTIPLY scales the spinner drawable's colours by the configured spinner colour.
        linkLoadingProgress.getIndeterminateDrawable().setColorFilter(Utils.safeParseColor(
                AppResources.getString(R.string.application_spinner_color), R.color.black), PorterDuff.Mode.MULTIPLY);

        // Both receivers stay registered until onDestroyView, so they can fire while the fragment
        // is paused.
        LocalBroadcastManager.getInstance(context).registerReceiver(updatingPageReceiver, new IntentFilter("updated-auth-state"));
        LocalBroadcastManager.getInstance(context).registerReceiver(updatingCommentsPage, new IntentFilter("updated-comments-state"));

        if (!_firstPagerTab) {
            initWebView();
        } else {
            // the first pager tab is initialised once it becomes visible
            _hasTabStarted = true;
        }
    }

    /**
     * The favourites URL is loaded even when favourites are unavailable. In that case the error
     * view is shown over it, and the cache task runs only in the available case.
     */
    @Override
    public void onFavoritesUpdated() {
        String url = DatabaseFunctions.getFavoritesUrl(context);
        loadUrlWithCheck(url);
        if (!DatabaseFunctions.isFavoritesAvailable(context)) {
            loadingError.show();
        } else {
            loadingError.hide();
            loadCachedPageWithoutResult(url);
        }
    }

    @Override
    public void onSearchQueryUpdated(String query) {
        // The query is appended to the search URL exactly as given, e.g. search URL + "election".
        loadUrlWithCheck(SettingsUtils.getSearchUrl() + query);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the chooser started from onShowFileChooser. A cancel, or a result without
        // data, hands back null, which the web view takes as no file chosen. Clearing the field
        // lets the next chooser request start without a pending callback.
        if (requestCode == 1 && filePathCallback != null) {
            Uri results[] = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[] { Uri.parse(dataString) };
                }
            }

            // Hand the chosen file (or null) back to the web view
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }

        // Code 500 is the login or OAuth screen started on an authorization error. The endpoint
        // reloads whatever the result code is.
        if (requestCode == 500) {
            loadUrlWithCheck(endpoint);
        }

    }

    @Override
    void onUserVisibleHint() {
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is null before onViewCreated and after onDestroyView.
        if (webView != null) {
            webView.clearFocus();
            // Resumes the web view's own processing that onPause suspended.
            webView.onResume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Nulling the field after destroy makes the null checks in the receivers, the
            // lifecycle methods and loadDataWithCheck skip the released view.
            webView.destroy();
            webView = null;
        }
        // LocalBroadcastManager keeps one instance per application, so this unregisters from the
        // same manager the receivers were registered with.
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).unregisterReceiver(this.updatingPageReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).unregisterReceiver(this.updatingCommentsPage);
    }

    /**
     * Returns null before onViewCreated and after onDestroyView.
     */
    public MLWebView getWebView() {

        return webView;

    }

    /**
     * Needs webView and linkLoadingProgress from onViewCreated, so it can only run after that
     * method.
     */
    private void initWebView() {

        LoadUrlErrorListener loadUrlErrorListener = new LoadUrlErrorListener() {
            @Override
            public void onInternetError(String errorType) {
                // Only records the reason. The error view itself is shown by onLoadError or a
                // failed cache load.
                loadingError.setReason(errorType);
            }

            // Load errors, a failed host lookup too, fall back to the cached page.
            @Override
            public void onAnotherError() {
                loadCachedPage();
            }

            @Override
            public void onAuthorizationError(String url) {
                // When the message cannot be read from the URL (IllegalStateException), the same
                // screen opens without a message. OAuthActivity is used when PianoClient is
                // enabled, LoginActivity otherwise.
                try {
                    String message = CommonFunctions.getJsonMessageFromUrl(url);
                    Intent intent;
                    if (PianoClient.isEnabled()) {
                        intent = new Intent(context, OAuthActivity.class);
                    } else {
                        intent = new Intent(context, LoginActivity.class);
                    }
                    intent.putExtra("message", message);
                    startActivityForResult(intent, 500);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Intent intent;
                    if (PianoClient.isEnabled()) {
                        intent = new Intent(context, OAuthActivity.class);
                    } else {
                        intent = new Intent(context, LoginActivity.class);
                    }
                    startActivityForResult(intent, 500);
                }
            }

            @Override
            public void onLoadError(String reason) {
                loadingError.setReason(reason);
                loadingError.show();
            }

            @Override
            public void onLoadSuccessful() {

                hideLoading();
                // The error view is hidden only when getState() returns false. The cache task then
                // runs for the endpoint, not for the URL that just loaded.
                if (!loadingError.getState()) {
                    loadingError.hide();
                }
                loadCachedPageWithoutResult(endpoint);
            }
        };

        InternalLinkLoadingListener internalLinkLoadingListener = new InternalLinkLoadingListener() {
            @Override
            public void onLoadingLinkStarted() {
                // Posting queues the visibility change on the progress bar's UI thread, whichever
                // thread calls the listener.
                linkLoadingProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        linkLoadingProgress.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onLoadingLinkFinished() {
                linkLoadingProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        linkLoadingProgress.setVisibility(View.GONE);
                    }
                });
            }
        };

        // Links open in the browser activity for CATEGORY pages or when this fragment was built
        // from an activity.
        UrlWebViewClient client = new UrlWebViewClient.Builder()
                .setContext(getActivity())
                .setWebView(webView)
                .setNativeFunctionsListener(nativeFunctionsListener)
                .setInternalLinkLoadingListener(internalLinkLoadingListener)
                .setLoadUrlErrorListener(loadUrlErrorListener)
                .setOpenBrowserActivity(type == NavigationType.CATEGORY || _fromActivity)
                .build();

        webView.setup(getActivity(), client);

        webView.setWebChromeClient(new ZalverelChromeClient(getActivity(), webView) {

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (WebFragment.this.filePathCallback != null) {
                    // The pending request gets null, so it ends as a cancel before the new
                    // callback replaces it.
                    WebFragment.this.filePathCallback.onReceiveValue(null);
                    WebFragment.this.filePathCallback = null;
                }
                WebFragment.this.filePathCallback = filePathCallback;
                startActivityForResult(fileChooserIntent(), 1);


                // Returning true tells the web view that the callback will be answered later
                // through onActivityResult.
                return true;
            }

        });

        webView.setAllowOpenBrowserActivity(true);
        webView.setIgnoreFirstUrl(true);
        // When online, comments pages drop cached content and bypass caching so fresh comments
        // load; when offline, the cache settings stay as they were. Every other type caches in the
        // app's cache directory with the default cache mode.
        if (type == NavigationType.COMMENTS) {
            if (CommonFunctions.hasInternet()) {
                webView.clearCache(true);
                webView.getSettings().setAppCacheEnabled(false);
                webView.getSettings().setAppCachePath(null);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        } else {
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath(context.getCacheDir().getPath());
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Favourites build their URL from the database instead of using the endpoint.
        if (type == NavigationType.FAVORITES) {
            onFavoritesUpdated();
        } else {
            loadEndpoint();
        }
    }

    private void loadEndpoint() {
        // Offline, the endpoint is never requested and the cached copy is shown directly.
        if (CommonFunctions.hasInternet()) {
            loadUrlWithCheck(endpoint);
        } else {
            loadCachedPage();
        }
    }

    /**
     * Passes no callback, so nothing is done with the task's outcome here.
     */
    private void loadCachedPageWithoutResult(String url) {
        new CashedDataSyncTask(type.toString(), url, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A cache hit is rendered as HTML; a miss shows the error view.
     */
    private void loadCachedPage() {
        new CashedDataSyncTask(type.toString(), endpoint, new LoadCacheTaskResultCallback() {
            @Override
            public void onCacheReceived(String cachedData) {
                loadDataWithCheck(cachedData);
            }

            @Override
            public void onCacheFailed() {
                loadingError.show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void loadUrlWithCheck(String url) {
        // Used for every load except the comments URL built from a post_id.
        String newUrl = AuthorizeFunctions.updateLinkIfNeeded(url);
        webView.loadUrl(newUrl);
    }

    private void loadCommentsUrl(String url) {
        // HttpUrl.parse returns null for a malformed or non-http(s) URL, and such a URL is loaded
        // as given through loadUrlWithCheck. For example, ".../page?post_id=42" loads
        // getCommentsUrl() + "42" directly, skipping updateLinkIfNeeded.
        HttpUrl urlObj = HttpUrl.parse(url);

        if (urlObj != null) {
            String post_id = urlObj.queryParameter("post_id");
            if (post_id != null && !post_id.isEmpty()) {
                url = SettingsUtils.getCommentsUrl() + post_id;
                webView.loadUrl(url);
            } else {
                loadUrlWithCheck(url);
            }
        } else {
            loadUrlWithCheck(url);
        }
    }

    private void loadDataWithCheck(String data) {
        // The cache task finishes asynchronously, possibly after onDestroyView has nulled webView.
        if (webView != null) {
            // The root URL is the base, so relative links in the cached HTML resolve against the
            // site.
            webView.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "", true);
        }
    }

    /**
     * Collects the settings and copies them onto a new fragment in build. setFirstPagerTab and
     * setNativeFunctionsListener are visible only inside this package.
     */
    public static final class Builder {

        private String mUrl;
        private NavigationType mType;
        private int mBottomTabNumber;
        private boolean mFirstPagerTab = false;
        private NativeFunctionsListener mNativeFunctionsListener = null;
        private boolean mFromActivity = false;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setType(NavigationType type) {
            mType = type;
            return this;
        }

        public Builder setBottomTabNumber(int bottomTabNumber) {
            mBottomTabNumber = bottomTabNumber;
            return this;
        }

        Builder setFirstPagerTab(boolean firstPagerTab) {
            mFirstPagerTab = firstPagerTab;
            return this;
        }

        public Builder setFromActivity(boolean fromActivity) {
            mFromActivity = fromActivity;
            return this;
        }

        Builder setNativeFunctionsListener(NativeFunctionsListener nativeFunctionsListener) {
            mNativeFunctionsListener = nativeFunctionsListener;
            return this;
        }

        public WebFragment build() {
            WebFragment fragment = new WebFragment();
            fragment.type = mType;
            fragment.endpoint = mUrl;
            fragment.bottomTabNumber = mBottomTabNumber;
            fragment._firstPagerTab = mFirstPagerTab;
            fragment._fromActivity = mFromActivity;
            fragment.nativeFunctionsListener = mNativeFunctionsListener;
            fragment.loadingError.setType(fragment.type);
            // The check runs after every field is copied, so an empty URL throws and no fragment
            // is returned.
            if (fragment.endpoint.isEmpty()) {
                throw new IllegalStateException("Url can not be empty!");
            }
            return fragment;
        }
    }

    @Override
    public void onUrlHandlingStarted() {
        // Called directly, without posting, unlike the internal link listener set up in
        // initWebView.
        linkLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUrlHandlingFinished() {
        linkLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onArticleLoaded() {
    }
}
