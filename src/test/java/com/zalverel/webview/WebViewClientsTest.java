/*
 * Drives the WebViewClient of each screen's MLWebView directly, calling its callbacks as the web
 * view would. It checks where each kind of link goes: article, page and list screens, custom tabs,
 * system apps or a download prompt. It also checks how load errors, HTTP status codes, long
 * presses and full-screen video change the screen. Each test starts a screen through start(),
 * which captures the activity, web view and client in fields that the helpers then share. Link
 * lookups against the test site run off the main thread, so results are collected with await()
 * while the main looper is idled.
 */
package com.zalverel.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.*;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.ncvnews.app.android.R;
import com.zalverel.TestSite;
import com.zalverel.activity.*;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.*;
import com.zalverel.config.type.ListType;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.ToolbarUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientsTest {
    /**
     * Base URL of the test site; every link in these tests is built from it.
     */
    private String root;
    private Activity activity;
    private MLWebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // The site is started before each test, so lookups that follow links to it find real
        // answers.
        root = TestSite.start();
    }

    private void start(Class<? extends Activity> screen, Intent intent) {
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Some screens set the MLWebView itself as the content root, while others nest it in a
        // layout where R.id.webview finds it. Both cases are handled so one helper serves every
        // screen.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = content instanceof MLWebView ? (MLWebView) content : activity.findViewById(R.id.webview);
        // The client comes from the shadow, so tests invoke its callbacks without loading any
        // page.
        client = shadowOf(webView).getWebViewClient();
    }

    private void startArticle() {
        start(ArticleActivity.class, new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 1));
    }

    /** The first non-null value, idling the main looper; waits up to 5 s for background threads. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s bound. Each round idles the main looper first so posted
        // callbacks can deliver a result. Returning null makes callers fail on their next use of
        // the value.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.get();
            if (result != null) return result;
            Thread.sleep(50);
        }
        return null;
    }

    private boolean follow(String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    private Intent opened() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Asserts that the client consumed the link and waits for the started intent, which may only
     * arrive after a background lookup. It then checks which screen the intent targets.
     */
    private Intent open(String url, Class<?> screen) throws InterruptedException {
        assertTrue(follow(url));
        Intent intent = await(this::opened);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks Yes on the latest dialog and idles so the posted download can be enqueued. It then
     * checks that the first DownloadManager request is for the given URL.
     */
    private void assertDownloadsOnYes(String url) throws InterruptedException {
        ((AlertDialog) await(ShadowDialog::getLatestDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(url), shadowOf(shadowOf(manager).getRequest(0)).getUri());
    }

    /**
     * Only the status code matters to these checks; the request argument is null.
     */
    private void status(int code) {
        client.onReceivedHttpError(webView, null, new WebResourceResponse("text/html", "utf-8", code, "-", null, null));
    }

    @Test
    public void articleLinksWithIdsOrTagsOpenTheirScreens() throws Exception {
        startArticle();
        // A page_id link opens PageActivity, rewritten to the site's /page endpoint with the same
        // id.
        assertEquals(root + "/page?page_id=10", open(root + "/?page_id=10", PageActivity.class)
                .getStringExtra(PageActivity.EXTRA_URL));
        // A p link opens the article with that id.
        assertEquals(2, open(root + "/?p=2", ArticleActivity.class).getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        String tag = root + "/tag/bridge/";
        assertEquals(tag, open(tag, WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));
        // The host differs from root, so the link counts as another site's even though its query
        // embeds a site article link. It ends in a custom tab.
        assertTrue(follow("http://localhost:1/share?u=" + root + "/?p=2")); // another site's link
        assertTrue(await(this::opened).hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void otherArticleLinksToTheSiteOpenWhatThePermalinkLookupFinds() throws Exception {
        startArticle();
        // Links carrying no id are resolved by asking the site. A permalink maps to article 1, a
        // category maps to its list URL, and a plain page like /about/ opens unchanged in
        // WebActivity.
        assertEquals(1, open(root + "/bridge-reopens/", ArticleActivity.class).getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        assertEquals(root + "/list?cat=1", open(root + "/category/local/", WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));
        assertEquals(root + "/about/", open(root + "/about/", WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));
        // With the NATIVE list type, a category opens the native list instead, titled with the
        // category name.
        PostSettings.instance().setType(ListType.NATIVE);
        assertEquals("Sport", open(root + "/category/sport/", NativeActivity.class).getStringExtra(NativeActivity.EXTRA_TITLE));

        // An unresolvable URL opens nothing. The article's loading indicator hiding marks the end
        // of the lookup, and after that no intent may have been started.
        View progress = activity.findViewById(R.id.article_loading);
        assertTrue(follow(root + "/no/such/page/"));
        await(() -> progress.getVisibility() == View.GONE ? true : null);
        assertNull(opened());
    }

    @Test
    public void schemesImagesPdfsAndShortLinksOpenOutsideTheApp() {
        startArticle();
        Intent intent = null;
        for (String url : new String[] {"mailto:news@example.com", root + "/files/budget.pdf", root + "/files/bridge.jpg"}) {
            assertTrue(follow(url));
            intent = opened();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
        assertEquals("image/*", intent.getType());
        assertTrue(follow("https://bit.ly/x"));
        assertTrue(opened().hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // Once unresolvable intents are rejected, an app scheme with no handler is still consumed
        // but starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true); // no app for the scheme
        assertTrue(follow("fb://profile/1"));
        assertNull(opened());
    }

    @Test
    public void otherSitesLinksGoThroughTheContentTypeCheck() throws Exception {
        startArticle();
        // With internal link detection off, even a site article link is treated as another site's
        // and checked by content type.
        Config.instance().setDetectInternalLinks(false);
        // The zip is offered for download. The request made on Yes is for the URL without the
        // external: prefix.
        assertTrue(follow("external:" + root + "/files/photos.zip"));
        assertDownloadsOnYes(root + "/files/photos.zip");
        assertTrue(follow(root + "/?p=2"));
        assertTrue(await(this::opened).hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // With the in-app browser disabled, the same article link falls back to WebActivity.
        Config.instance().setInternalBrowserDisabled(true); // and no browser is installed
        open(root + "/?p=2", WebActivity.class);
    }

    @Test
    public void longPressOnAnImageOffersToSaveIt() throws Exception {
        startArticle();
        View.OnLongClickListener longPress = shadowOf(webView).getOnLongClickListener();
        // An anchor hit returns false, leaving the web view's default handling in place. Only
        // image hits are consumed and prompt the save dialog.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, root));
        assertFalse(longPress.onLongClick(webView));
        String image = root + "/files/bridge.jpg";
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        assertTrue(longPress.onLongClick(webView));
        assertDownloadsOnYes(image);
    }

    @Test
    public void videoFullScreenShowsOverTheArticleAndHidesAgain() {
        PostSettings.instance().setFeaturedImagesShow(false); // the article scrolls in its web view
        startArticle();
        FullScreenChromeClient chrome = (FullScreenChromeClient) shadowOf(webView).getWebChromeClient();
        View video = new View(activity);
        // The scroll position saved when full screen starts is restored when it ends. It is 120
        // before the video, reset to 0 while the video shows, and must be back at 120 afterwards.
        webView.scrollTo(0, 120);
        chrome.onShowCustomView(video, () -> { });
        // The video is attached to the window's decor view, and the web view is made invisible
        // rather than gone.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        webView.scrollTo(0, 0);
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(120, webView.getScrollY());
    }

    @Test
    public void loginPageLinksGoToTheLookupOrTheirAppAndItsTokenLogsIn() throws Exception {
        start(OAuthActivity.class, null);
        // On the login screen, site links are still resolved to their screens, and other app
        // schemes open as plain view intents.
        open(root + "/?p=2", ArticleActivity.class);
        assertTrue(follow("whatsapp://send"));
        assertEquals(Uri.parse("whatsapp://send"), opened().getData());
        // A dynamic proxy stands in for WebResourceRequest. getUrl answers the site root and every
        // other method answers the header map, so the x-ml-validation header value ends up stored
        // as the authorization header.
        client.shouldInterceptRequest(webView, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (request, method, arguments) -> method.getName().equals("getUrl")
                        ? Uri.parse(root) : Collections.singletonMap("x-ml-validation", "tag-1")));
        assertEquals("tag-1", AppPreferences.getValue("authorization_header", ""));

        // The token redirect returns false, yet it still logs the reader in. After idling, the
        // login screen reports RESULT_OK and finishes.
        assertFalse(follow("piano://oauth?token=tok-reader-1"));
        ShadowLooper.idleMainLooper();
        assertTrue(AuthorizeFunctions.isAuthorized());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webScreenOpensOtherLinksInACustomTabAndShowsLoadResults() {
        start(WebActivity.class, new Intent().putExtra(WebActivity.EXTRA_URL, root + "/premium"));
        // The screen's own URL loads in place (false), and about:blank is consumed without opening
        // anything. Other links open in a custom tab tinted with the toolbar colour.
        assertFalse(follow(root + "/premium"));
        assertTrue(follow("about:blank"));
        assertTrue(follow(root + "/?p=2"));
        Intent tab = opened();
        assertEquals(Uri.parse(root + "/?p=2"), tab.getData());
        assertEquals(ToolbarUtils.getBackgroundColor(), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

        // Once the page is committed visible, the loading view is hidden.
        client.onPageStarted(webView, root, null);
        client.onPageCommitVisible(webView, root);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // A 401 while a token is stored leaves the reader unauthorized. It also opens the login
        // screen with the premium-story message.
        AppPreferences.setValue("auth_token", "expired");
        status(401);
        assertFalse(AuthorizeFunctions.isAuthorized());
        Intent login = opened();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Please log in to read premium stories", login.getStringExtra("message"));

        View error = activity.findViewById(R.id.layout_error);
        TextView reason = activity.findViewById(R.id.error_reason);
        // 403 and 404 keep the error layout hidden. Other codes show it with the code and its
        // standard reason phrase, e.g. 400 Bad Request.
        for (int code : new int[] {403, 404}) status(code);
        assertEquals(View.GONE, error.getVisibility());
        status(400);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("400 Bad Request", reason.getText().toString());
        status(402);
        assertEquals("402 Payment Required", reason.getText().toString());
        // Only the first load error is shown; a later, different error leaves the first message in
        // place.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", root);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", reason.getText().toString());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", root);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", reason.getText().toString());
    }
}
