/*
 * Tests the JavaScript bridge that MLWebView registers under the name nativeFunctions, calling its
 * methods as page script would. Before each test, a WebActivity is opened on the test site's page
 * 10, and its fragment's web view supplies the bridge. Started activities are read after idling
 * the main looper, and local broadcasts are caught by receivers added per test. The test class
 * also acts as the NativeFunctionsListener for a separate web view and records the button that
 * reaches it.
 */
package com.zalverel.webview.interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.android.billingclient.api.*;
import com.ncvnews.app.android.R;
import com.zalverel.TestSite;
import com.zalverel.activity.*;
import com.zalverel.application.AppPreferences;
import com.zalverel.fragment.WebFragment;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.webview.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NativeFunctionsInterfaceTest implements NativeFunctionsListener {
    /**
     * handledButton is set by onHandleButton when the bridge passes on a button it does not handle
     * itself.
     */
    private String page, handledButton;
    private WebActivity activity;
    private MLWebView webView;
    private NativeFunctionsInterface bridge;

    @Before
    public void openPage() {
        page = TestSite.start() + "/page?page_id=10";
        activity = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra(WebActivity.EXTRA_URL, page)).setup().get();
        webView = ((WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getWebView();
        bridge = bridgeOf(webView);
    }

    private static NativeFunctionsInterface bridgeOf(MLWebView view) {
        return (NativeFunctionsInterface) shadowOf(view).getJavascriptInterface("nativeFunctions");
    }

    private Intent started() {
        // Idling first runs anything the bridge posted to the main thread before the next started
        // activity is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<Intent> receive(String action) {
        List<Intent> received = new ArrayList<>();
        // The receiver stays registered and appends every broadcast for the action to the returned
        // list. Callers read the list after idling.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    public void handlePostOpensTheArticleWithThePageAsEndpoint() {
        // A null id, the string "null" and a non-numeric id are all ignored. Only a parseable id
        // opens ArticleActivity, with the current page as its endpoint.
        bridge.handlePost(null);
        bridge.handlePost("null");
        bridge.handlePost("abc");
        assertNull(started());
        bridge.handlePost("7");
        Intent intent = started();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        assertEquals(page, intent.getStringExtra(ArticleActivity.EXTRA_ENDPOINT));
    }

    @Test
    public void setMLCommenterStoresHeadersAndAnnouncesNonEmptyOnes() {
        List<Intent> received = receive("updated-comments-state");
        // An empty header string is not announced. A non-empty one is stored under
        // comments_headers and broadcast once on updated-comments-state.
        bridge.setMLCommenter("");
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty());
        bridge.setMLCommenter("X-Commenter: reader");
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
        assertEquals("X-Commenter: reader", AppPreferences.getValue("comments_headers", ""));
    }

    @Test
    public void handleLinkOpensEachMethodsBrowser() {
        String link = "https://example.org/story";
        // native opens WebActivity and internal opens a custom tab. EXTERNAL, even in upper case,
        // gives a plain intent with the link as data and no custom-tab session.
        bridge.handleLink(link, null, "native");
        assertEquals(link, started().getStringExtra(WebActivity.EXTRA_URL));
        bridge.handleLink(link, null, "internal");
        assertTrue(started().hasExtra(CustomTabsIntent.EXTRA_SESSION));
        bridge.handleLink(link, null, "EXTERNAL");
        Intent intent = started();
        assertEquals(link, intent.getDataString());
        assertFalse(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void subscriptionScreenOpensThePayWallWhosePurchaseButtonBuysTheProduct() {
        bridge.handleButton("subscription_screen", null, page);
        // The started intent builds PayWallActivity, whose web view loads the URL passed as the
        // third argument.
        PayWallActivity payWall = Robolectric.buildActivity(PayWallActivity.class, started()).setup().get();
        MLWebView view = (MLWebView) ((ViewGroup) payWall.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // Without a matching purchase, the buy button leaves the reader unsubscribed. After a test
        // purchase for the product is added, the same button subscribes. The finally removes the
        // purchase so later tests start without it.
        bridgeOf(view).handleButton("in_app_purchase", "ncv_yearly", null);
        assertFalse(AuthorizeFunctions.isSubscribed());
        BillingClient.addTestPurchase(new Purchase("GPA.1", "ncv_yearly"));
        try {
            bridgeOf(view).handleButton("in_app_purchase", "ncv_yearly", null);
            assertTrue(AuthorizeFunctions.isSubscribed());
        } finally {
            BillingClient.clearTestPurchases();
        }
    }

    @Test
    public void otherButtonsGoToTheListener() {
        MLWebView view = new MLWebView(activity);
        // A fresh web view is set up with this test as its listener, so a button the bridge does
        // not handle, share, reaches onHandleButton.
        view.setup(activity, new UrlWebViewClient.Builder().setContext(activity).setWebView(view)
                .setNativeFunctionsListener(this).build());
        bridgeOf(view).handleButton("share", null, null);
        assertEquals("share", handledButton);
    }

    /**
     * Subscription clicks are not exercised here, so this stays empty.
     */
    @Override
    public void onHandleSubscriptionButton(String productId) {
    }

    @Override
    public void onHandleButton(String actionType) {
        handledButton = actionType;
    }

    @Test
    public void reloadWebviewReloadsOnlyWhenOnline() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The active network is saved so it can be restored later; clearing the cache is the
        // observable sign of a reload.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        bridge.reloadWebview();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        bridge.reloadWebview();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void reloadTabsAnnouncesTheTabsOrAllPages() {
        List<Intent> received = receive("updated-auth-state");
        // Tab numbers arrive as strings and are broadcast as an int array under TAB_NUMBER. A null
        // array sends the broadcast without that extra, which stands for all pages.
        bridge.reloadTabs(new String[] {"0", "2"});
        bridge.reloadTabs(null);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[] {0, 2}, received.get(0).getIntArrayExtra("TAB_NUMBER"));
        assertFalse(received.get(1).hasExtra("TAB_NUMBER"));
    }
}
