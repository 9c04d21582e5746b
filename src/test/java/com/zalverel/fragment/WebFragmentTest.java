/*
 * Drives the main screen's web tabs and the single-URL web screens against the local site. Setup
 * rewrites the configured navigation URLs to the server's port; these are the shared config's own
 * objects, so every screen started later sees the new URLs. The tests feed the WebViewClient and
 * WebChromeClient callbacks directly, then read the WebView shadows. This shows how tokens are
 * appended, how pages are cached and served offline, and which login screen a 401 opens. It also
 * covers how auth changes, favourites, search and file choosing reload or answer a tab.
 */
package com.zalverel.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalverel.TestSite;
import com.zalverel.activity.DiscussCommentsActivity;
import com.zalverel.activity.FacebookCommentsActivity;
import com.zalverel.activity.LoginActivity;
import com.zalverel.activity.MainActivity;
import com.zalverel.activity.OAuthActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.config.BottomNavigation;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.model.Navigation;
import com.zalverel.object.Post;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;
import com.ncvnews.app.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** MainActivity's web page tabs, and the activities that show one URL. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private String root;
    private ArrayList<Navigation> navigation;
    private MainActivity activity;
    private List<Fragment> tabs;

    @Before
    public void pointTabsAtTheSite() {
        root = TestSite.start();
        // The list is the config's own, so URLs set on its items here are what the tabs load.
        navigation = Config.instance().getHorizontalNavigation();
        for (Navigation item : navigation) {
            // Configured URLs name port 8080; the server runs on the port in root.
            item.setUrl(item.getUrl().replace("http://localhost:8080", root));
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTabs();
    }

    private void showTabs() {
        // Pager fragments are created in posted work, so they are read only after idling.
        ShadowLooper.idleMainLooper();
        tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager().getFragments();
    }

    /**
     * Bottom tab 0 holds the fifth navigation item alone, and bottom tab 1 holds all of them, so
     * only tab 1 has a pager with several pages.
     */
    private BottomNavigationView startWithBottomTabs() {
        var about = new BottomNavigation.Tab();
        about.setItems(new ArrayList<>(navigation.subList(4, 5)));
        var all = new BottomNavigation.Tab();
        all.setItems(navigation);
        BottomNavigation.instance().setTabs(new ArrayList<>(List.of(about, all)));
        start();
        return activity.findViewById(R.id.bottom_navigation);
    }

    private WebView web(int tab) {
        // Indexes the fragments read by the last showTabs, so after a bottom tab switch showTabs
        // must run again.
        return ((WebFragment) tabs.get(tab)).getWebView();
    }

    private String loaded(int tab) {
        return shadowOf(web(tab)).getLastLoadedUrl();
    }

    private WebViewClient client(int tab) {
        return shadowOf(web(tab)).getWebViewClient();
    }

    /** The reason the tab's error view shows, null while hidden. */
    private String error(int tab) {
        View error = tabs.get(tab).getView().findViewById(R.id.layout_error);
        // The reason text is read only while the error view is visible.
        return error.getVisibility() == View.VISIBLE ? ((TextView) error.findViewById(R.id.error_reason)).getText().toString() : null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 s, then asserts, so a timeout fails the test.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void bottomTabsEachShowTheirPagerTrackCategoriesAndReselectReturnsToTheFirstTab() {
        var bottom = startWithBottomTabs();
        // A bottom tab with a single item hides the sliding tabs.
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_tabs).getVisibility());

        // Bottom navigation item ids are the tab indexes, so 1 selects the tab holding every item.
        bottom.setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliding_tabs).getVisibility());
        var pager = (ViewPager) activity.findViewById(R.id.homepage_pager);
        pager.setCurrentItem(3);
        pager.setCurrentItem(1);
        // Only the move to page 1 is logged, as a category open named after that page's title.
        assertEquals("[list open Local]", ShadowLog.getLogsForTag("EventsTracker").stream().map(log -> log.msg).toList().toString());

        // Reselecting the current bottom tab sends its pager back to page 0.
        bottom.setSelectedItemId(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aPageLoadsWithTheTokenRefreshesItsCacheShowsHttpErrorsAndLogsInOn401() throws Exception {
        navigation.get(4).setUrl(root + "/premium");
        // A stored token is appended to tab URLs as a token query parameter.
        AuthorizeFunctions.updateOAuthState("stale");
        start();
        assertEquals(root + "/list?token=stale", loaded(0));
        // A page that becomes visible is saved to the cache under its URL without the token, which
        // is written asynchronously.
        client(0).onPageCommitVisible(web(0), loaded(0));
        await(() -> DatabaseFunctions.getCache(root + "/list") != null);

        client(1).onReceivedHttpError(web(1), null, new WebResourceResponse("text/html", "utf-8", 500, "Internal Server Error", null, null));
        // The error view shows the status code followed by its reason phrase.
        assertEquals("500 Internal Server Error", error(1));

        var unauthorized = new WebResourceResponse("application/json", "utf-8", 401, "Unauthorized", null, null);
        client(4).onReceivedHttpError(web(4), null, unauthorized);
        // A 401 on a page asks for login, starting the form for a result.
        var login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        // After a successful login the tab reloads its own URL, here with no token appended.
        assertEquals(root + "/premium", loaded(4));

        LoginSettings.instance().setOauthUrl(root + "/oauth");
        // With an OAuth URL configured, the same 401 opens the OAuth screen instead.
        client(4).onReceivedHttpError(web(4), null, unauthorized);
        assertEquals(OAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void offlineOrOnAnErrorTheCachedCopyShowsWithoutOneTheErrorViewAndRetry() throws Exception {
        // Only tab 1 has a cached copy, saved under its plain URL.
        DatabaseFunctions.saveCache("CATEGORY", navigation.get(1).getUrl(), "<p>cached</p>");
        var connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        var online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        // Offline, tab 1 shows its cached HTML with the root as base URL, and tab 0, with no copy,
        // shows its error view.
        await(() -> shadowOf(web(1)).getLastLoadDataWithBaseURL() != null && error(0) != null);
        var shown = shadowOf(web(1)).getLastLoadDataWithBaseURL();
        assertEquals(root, shown.baseUrl);
        assertEquals("<p>cached</p>", shown.data);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry reloads the tab's URL once back online.
        tabs.get(0).getView().findViewById(R.id.error_retry).performClick();
        assertEquals(navigation.get(0).getUrl(), loaded(0));
        client(0).onPageCommitVisible(web(0), loaded(0));
        // The error view stays until the page becomes visible.
        assertNull(error(0));

        // A connection error while online still ends in loaded data, here holding the list's post
        // title, instead of the error view.
        client(2).onReceivedError(web(2), WebViewClient.ERROR_CONNECT, "refused", loaded(2));
        await(() -> shadowOf(web(2)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web(2)).getLastLoadDataWithBaseURL().data.contains("Town club wins the county cup"));
    }

    /** The first tab's page reloads (with the token) for its own bottom tab number, not for another. */
    private void reloadsOnlyFor(int own, int other) {
        // Loaded directly so the reload can be told apart from the tab's configured URL.
        web(0).loadUrl(root + "/list?cat=3");
        // A bottom tab number other than this tab's own leaves the page as it is.
        CommonFunctions.updateBottomTabs(new int[]{other});
        ShadowLooper.idleMainLooper();
        assertEquals(root + "/list?cat=3", loaded(0));
        CommonFunctions.updateBottomTabs(new int[]{own});
        ShadowLooper.idleMainLooper();
        // The token is joined with & because the URL already has a query, giving
        // "/list?cat=3&token=tok".
        assertEquals(root + "/list?cat=3&token=tok", loaded(0));
    }

    @Test
    public void authStateReloadsTheCurrentPageOfAllTabsOrOfTheListedOnes() {
        start();
        // Without bottom tab numbers every tab reloads its current page with the new token.
        AuthorizeFunctions.updateOAuthState("tok");
        ShadowLooper.idleMainLooper();
        assertEquals(root + "/list?token=tok", loaded(0));
        // Without bottom navigation the pager's tabs count as bottom tab 0.
        reloadsOnlyFor(0, 1);

        // With bottom tabs the pager shown under tab 1 gets number 1, and showTabs must re-read
        // its fragments.
        startWithBottomTabs().setSelectedItemId(1);
        showTabs();
        reloadsOnlyFor(1, 0);
    }

    @Test
    public void favouritesTabShowsTheFavouritesOrTheErrorAndRefreshes() throws Exception {
        start();
        // With no favourites stored, the favourites tab shows the no-favourites reason.
        assertEquals(activity.getString(R.string.no_favorites), error(3));
        client(3).onPageCommitVisible(web(3), loaded(3));
        // The page becoming visible does not hide that reason.
        assertEquals(activity.getString(R.string.no_favorites), error(3));
        var post = new Post();
        post.id = 2;
        DatabaseFunctions.addFavoritePost(activity, post, false);
        // The broadcast makes the tab reload with the stored ids, "/list?ids=2", and cache that
        // page.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updated-favorites_list"));
        ShadowLooper.idleMainLooper();
        assertEquals(root + "/list?ids=2", loaded(3));
        assertNull(error(3));
        await(() -> DatabaseFunctions.getCache(root + "/list?ids=2") != null);
    }

    @Test
    public void searchActionLoadsTheSearchUrlInTheVisibleTab() {
        start();
        ((ViewPager) activity.findViewById(R.id.homepage_pager)).setCurrentItem(2);
        var search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        ((SearchView) search).setQuery("bridge", true);
        // The query becomes an s parameter on the list URL, and tab 0 keeps its own page.
        assertEquals(root + "/list?s=bridge", loaded(2));
        assertEquals(navigation.get(0).getUrl(), loaded(0));
    }

    @Test
    public void fileInputOpensTheChooserAndAnswersTheCallbackOnce() {
        start();
        var chrome = shadowOf(web(0)).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // The list's add method serves as the ValueCallback, so each answer is recorded in order.
        chrome.onShowFileChooser(web(0), answers::add, null);
        var chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is a chooser wrapping a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        var file = Uri.parse("content://downloads/1");
        // A result carrying data answers the callback with that one URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        chrome.onShowFileChooser(web(0), answers::add, null);
        // A cancelled chooser answers the second callback with null, so each request is answered
        // exactly once.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[]{file}, answers.get(0));
        assertNull(answers.get(1));
    }

    private static WebView host(Class<? extends WebActivity> host, String url, String type) {
        // The same extras serve every host screen: URL, toolbar title and an optional page type.
        var intent = new Intent(RuntimeEnvironment.getApplication(), host).putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, "Title").putExtra(WebActivity.EXTRA_TYPE, type);
        var activity = Robolectric.buildActivity(host, intent).setup().get();
        assertEquals("Title", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        return ((WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getWebView();
    }

    @Test
    public void eachHostShowsItsUrlAndRefusesAnEmptyOne() {
        var page = root + "/page?page_id=10";
        for (var activity : List.of(WebActivity.class, PageActivity.class, DiscussCommentsActivity.class, FacebookCommentsActivity.class)) {
            assertEquals(page, shadowOf(host(activity, page, null)).getLastLoadedUrl());
        }
        // An empty URL makes the screen throw during setup.
        assertThrows(IllegalStateException.class, () -> host(WebActivity.class, "", null));
    }

    @Test
    public void commentsPageReloadsItsCommentsUrlWhenTheCommenterChanges() {
        var comments = root + "/comments?post_id=";
        AuthorizeFunctions.updateOAuthState("tok");
        var view = host(WebActivity.class, comments + "1", "COMMENTS");
        // A comments page carries the stored token in its URL.
        assertEquals(comments + "1&token=tok", shadowOf(view).getLastLoadedUrl());
        ((NativeFunctionsInterface) shadowOf(view).getJavascriptInterface("nativeFunctions")).setMLCommenter("commenter");
        ShadowLooper.idleMainLooper();
        // Setting a commenter through the bridge reloads the comments URL without the token.
        assertEquals(comments + "1", shadowOf(view).getLastLoadedUrl());
    }
}
