package com.zalverel.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.zalverel.listener.InternalLinkLoadingListener;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.LinkUtil;

import org.apache.hc.core5.http.impl.EnglishReasonPhraseCatalog;

public class UrlWebViewClient extends ZalverelWebViewClient {
    private final Context context;
    private final LoadUrlErrorListener loadUrlErrorListener;
    /**
     * When true, every navigation to a URL other than the view's original URL opens in a custom
     * tab instead of the WebView.
     */
    private final boolean isOpenBrowserActivity;
    /**
     * Per-page error flag: reset in onPageStarted, set in onReceivedError and for the reported
     * HTTP statuses, and it suppresses onLoadSuccessful for that page.
     */
    private boolean isLoadingError = false;

    private UrlWebViewClient(Activity context,
                             MLWebView webView,
                             NativeFunctionsListener nativeFunctionsListener,
                             LoadUrlErrorListener loadUrlErrorListener,
                             boolean isOpenBrowserActivity,
                             InternalLinkLoadingListener internalLinkLoadingListener) {
        // Passes null as the ArticleLoadHandlingListener, so the parent's article-load callback
        // never fires for this client. The webView must be non-null because the parent constructor
        // registers a JavaScript interface on it.
        super(context, webView, null,
                nativeFunctionsListener,
                internalLinkLoadingListener);

        this.context = context;
        this.loadUrlErrorListener = loadUrlErrorListener;
        this.isOpenBrowserActivity = isOpenBrowserActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The check uses contains, so any URL holding about:blank anywhere is consumed and never
        // loaded.
        if(url.contains("about:blank")){
            return true;
        }

        // The page at the view's original URL keeps loading in the view, while any other link goes
        // to a custom tab.
        if(isOpenBrowserActivity && !url.equals(view.getOriginalUrl())){
            LinkUtil.openInCustomTab(context, url);
            return true;
        } else {
            if(url.startsWith("http:") || url.startsWith("https:")){
                // While the first-URL flag is set, false is returned and the WebView loads the
                // link itself. Otherwise proceedInternalLink resolves it on a background thread,
                // and true stops the WebView from loading it.
                if(!super.getIgnoreFirstUrl()) {
                    super.proceedInternalLink(url);
                }

                return !super.getIgnoreFirstUrl();
            } else {
                if(url.startsWith("piano://")){
                    Uri uri = Uri.parse(url);
                    String token = uri.getQueryParameter("token");
                    if(token != null && !token.isEmpty()) {
                        AuthorizeFunctions.updateOAuthState(token);
                    }
                    return false;
                } else {
                    // Any remaining scheme is handed to a system app and consumed.
                    LinkUtil.openInSystemApp(context, url);
                    return true;
                }
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This runs for every request, so the stored authorization header follows whichever
        // request last carried a non-empty x-ml-validation header.
        String tag = request.getRequestHeaders().get("x-ml-validation");

        if(tag != null && !tag.isEmpty()){
            AuthorizeFunctions.setAuthorizationHeader(tag);
        }

        WebResourceRequest newRequest = AuthorizeFunctions.updateWebResourceRequestIfNeeded(request);

        return super.shouldInterceptRequest(view, newRequest);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Marks the page failed before notifying, so the later commit-visible or finished callback
        // skips onLoadSuccessful. A host-lookup failure reports onInternetError and then also
        // onAnotherError; any other error code reports only onAnotherError.
        isLoadingError = true;
        if (errorCode == ERROR_HOST_LOOKUP) {
            loadUrlErrorListener.onInternetError(description);
        }
        loadUrlErrorListener.onAnotherError();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        int status = errorResponse.getStatusCode();
        // A 403 neither marks the page failed nor calls any listener.
        if (status == 403) {
            // Allow loading to continue
        } else {
            // The reason phrase comes from the HTTP reason catalog. For example, 503 gives Service
            // Unavailable, so the listener receives "503 Service Unavailable".
            String reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(status, null);

            // A 401 logs the user out and reports the current URL as an authorization error. It
            // falls outside the range below, so it neither sets the error flag nor calls
            // onLoadError.
            if (status == 401) {
                AuthorizeFunctions.authorizationLogout();
                loadUrlErrorListener.onAuthorizationError(view.getUrl());
            }
            // Handled statuses are 400, and 402 to 599 except 404. So a 404 or any status below
            // 400 leaves the page counted as successful.
            if(status == 400 ||
                    (status > 401 && status != 404 && status <= 599)){
                isLoadingError = true;
                loadUrlErrorListener.onLoadError(status + " " + reason);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Resets the per-page flag, so a failure on one page does not suppress success on the
        // next.
        isLoadingError = false;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // onPageCommitVisible exists only from API 23, so success is reported here on M and later
        // and from onPageFinished below that. The parent's version is not called, so its
        // internal-link listener is not notified by this client.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLoadingError) {
                loadUrlErrorListener.onLoadSuccessful();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isLoadingError) {
                loadUrlErrorListener.onLoadSuccessful();
            }
        }

        // The parent call injects the page script and CSS, and clears the first-URL flag after the
        // first finished page.
        super.onPageFinished(view, url);
    }

    /**
     * build() does not check its fields, and unset ones stay null or false. The load-error
     * listener is dereferenced in every error and success callback, and the web view in the parent
     * constructor, so both must be set.
     */
    public static class Builder {
        private Activity context;
        private MLWebView webView;
        private NativeFunctionsListener nativeFunctionsListener;
        private LoadUrlErrorListener loadUrlErrorListener;
        private InternalLinkLoadingListener internalLinkLoadingListener;
        private boolean isOpenBrowserActivity;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }
        public Builder setWebView(MLWebView webView) {
            this.webView = webView;
            return this;
        }
        public Builder setNativeFunctionsListener(NativeFunctionsListener nativeFunctionsListener) {
            this.nativeFunctionsListener = nativeFunctionsListener;
            return this;
        }
        public Builder setLoadUrlErrorListener(LoadUrlErrorListener loadUrlErrorListener) {
            this.loadUrlErrorListener = loadUrlErrorListener;
            return this;
        }
        public Builder setInternalLinkLoadingListener(InternalLinkLoadingListener internalLinkLoadingListener) {
            this.internalLinkLoadingListener = internalLinkLoadingListener;
            return this;
        }
        public Builder setOpenBrowserActivity(boolean isOpenBrowserActivity) {
            this.isOpenBrowserActivity = isOpenBrowserActivity;
            return this;
        }
        public UrlWebViewClient build() {
            return new UrlWebViewClient(this.context, this.webView, this.nativeFunctionsListener, this.loadUrlErrorListener, this.isOpenBrowserActivity, this.internalLinkLoadingListener);
        }
    }
}
