/*
 * Drives the article screen through Robolectric against the local site. Each test starts the
 * screen with an article id and an optional list endpoint, then idles the main looper while the
 * site's answer arrives on other threads. Only then does it inspect the WebView's loaded data, the
 * toolbar menu, started intents and logs. The interstitial shadow's static state and the app's
 * singleton settings are shared across launches within a test. setUp resets the shadow, so each
 * test counts only its own showings.
 */
package com.zalverel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.request.Request;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.zalverel.TestSite;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.LoginType;
import com.zalverel.object.Post;
import com.zalverel.fragment.WebFragment;
import com.zalverel.presentation.ui.article.ArticleFragment;
import com.zalverel.tools.DatabaseFunctions;
import com.ncvnews.app.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.Site;

/** The article screen as the app starts it (post links give no endpoint) against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ArticleActivityTest.LoadedInterstitial.class,
        instrumentedPackages = "com.google.android.gms.ads.InterstitialAd")
public class ArticleActivityTest {
    /** AdMob's servers can't be reached here: an interstitial that has loaded, counting its showings. */
    @Implements(InterstitialAd.class)
    public static class LoadedInterstitial {
        /**
         * Static because Robolectric installs the shadow per instance while tests read it from
         * outside; setUp sets it to true before each test.
         */
        static boolean loaded;
        static int shown;

        @Implementation
        public boolean isLoaded() {
            return loaded;
        }

        @Implementation
        public void show() {
            // A showing uses up the loaded ad, so a second show in the same test needs isLoaded to
            // be set again.
            loaded = false;
            shown++;
        }
    }

    private String root;

    @Before
    public void setUp() {
        // Also re-points the config at the server in case an earlier test changed the root URL.
        root = TestSite.start();
        LoadedInterstitial.loaded = true;
        LoadedInterstitial.shown = 0;
    }

    /** Idles the main looper until done (AdMob's pending loads of earlier tests may hold a banner for ~10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 30 s. Each round runs queued main-thread work, then sleeps 10 ms so
        // that network threads can post their results.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted in the round that met the condition, or runs the
        // looper once when the condition was already true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the screen through create, start and resume, but does not wait for the post,
     * which arrives asynchronously.
     */
    private static ActivityController<ArticleActivity> launch(int id, String endpoint) {
        return Robolectric.buildActivity(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ArticleActivity.class).putExtra(ArticleActivity.EXTRA_ARTICLE_ID, id)
                .putExtra(ArticleActivity.EXTRA_ENDPOINT, endpoint)).setup();
    }

    /** Starts the screen and waits until the post is shown or the error view is. */
    private static ActivityController<ArticleActivity> start(int id, String endpoint) throws InterruptedException {
        ActivityController<ArticleActivity> controller = launch(id, endpoint);
        ArticleActivity activity = controller.get();
        // Ends on either outcome, so tests of failed loads return as soon as the error view
        // appears.
        waitFor(() -> page(activity) != null || activity.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static ShadowWebView.LoadDataWithBaseURL page(ArticleActivity activity) {
        // Null until the screen has put HTML into the WebView, which is how the post arrives.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
    }

    private static Menu menu(ArticleActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static int favouriteIcon(Menu menu) {
        // Compares the resource id the icon drawable was made from, because two drawables of the
        // same image aren't equal objects.
        return shadowOf(menu.findItem(R.id.action_favorite).getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsThePostWithTextSizeHeaderImageCommentsCountAndMenu() throws Exception {
        // Written before launch so the screen reads it at creation; the stored value is the id of
        // the size option itself.
        AppPreferences.get().edit().putInt("article_text_size", R.id.large_size).apply();
        ArticleActivity activity = start(1, null).get();

        // The base URL is the post's permalink built from the root URL and the id, so relative
        // links in the post resolve against the site.
        assertEquals(root + "/?p=1", page(activity).baseUrl);
        // The large size yields a 24px font rule placed right before the body, whose first element
        // is the post's title.
        assertTrue(page(activity).data.contains("font-size: 24px; }</style><body class=\"mb_body\"><h1>Old bridge"));
        ImageView header = activity.findViewById(R.id.article_img);
        // Glide keeps its pending Request in the target view's tag, so this shows a header image
        // load was started.
        assertTrue(header.getTag() instanceof Request);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The header's maximum height scales 450/800 of the screen width and is capped at 300. For
        // example, a width of 480 gives 450*480/800 = 270, while 1080 gives 607, capped to 300.
        assertEquals(Math.min(450 * width / 800, 300), header.getMaxHeight());
        Menu menu = menu(activity);
        // The comment count comes from the post the site serves and is shown in the action view's
        // text, not in the item's title.
        assertEquals("2", ((TextView) menu.findItem(R.id.action_comment).getActionView().findViewById(R.id.comments)).getText());
        assertTrue(menu.findItem(R.id.action_comment).isVisible());
        assertTrue(menu.findItem(R.id.action_favorite).isVisible());
        assertTrue(menu.findItem(R.id.action_share).isVisible());
    }

    @Test
    public void aPostReportedBeforeTheMenuExistsFillsItOnceItIs() {
        // buildActivity without setup constructs the activity but runs no lifecycle, so there is
        // no menu yet when the post is reported.
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 1));
        Post post = new Post();
        post.type = "post";
        controller.get().onArticleLoaded(post);
        // Only after setup does the menu exist, so the favourite item's visibility proves the
        // earlier post was kept and applied.
        assertTrue(menu(controller.setup().get()).findItem(R.id.action_favorite).isVisible());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryFetchesAgain() throws Exception {
        // Post 99 yields the error view with no endpoint given.
        assertEquals(View.VISIBLE, start(99, null).get().findViewById(R.id.layout_error).getVisibility());

        int port;
        // Opening and closing a server socket on port 0 yields a port with no listener, so the
        // next load is refused at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // With an endpoint, the post is fetched from the endpoint's host rather than from the
        // configured root, as the base URL check below shows.
        ArticleActivity activity = start(2, "http://localhost:" + port + "/list").get();
        View error = activity.findViewById(R.id.layout_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // On failure the progress view is hidden, so only the error view shows.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        // The site comes up on the previously refused port, so retrying the same request now
        // succeeds.
        HttpServer site = Site.start(port);
        try {
            error.findViewById(R.id.error_retry).performClick();
            waitFor(() -> page(activity) != null);
            assertEquals("http://localhost:" + port + "/?p=2", page(activity).baseUrl);
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            site.stop(0);
        }
    }

    @Test
    public void favouriteStoresOrRemovesThePostSwapsTheIconAndTellsTheLists() throws Exception {
        List<Intent> sent = new ArrayList<>();
        // The receiver stays registered for the whole test, so the count of sent broadcasts
        // accumulates over both toggles.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("updated-favorites_list"));
        Menu menu = menu(start(1, null).get());
        assertEquals(R.drawable.ic_bookmark_off, favouriteIcon(menu));

        // performIdentifierAction goes through the activity's item handling just as a tap would.
        menu.performIdentifierAction(R.id.action_favorite, 0);
        // The condition is already true, so this only runs the main looper once to finish posted
        // work.
        waitFor(() -> true);
        assertTrue(DatabaseFunctions.isPostInFavorites(1));
        assertEquals(R.drawable.ic_bookmark_on, favouriteIcon(menu));
        assertEquals(1, sent.size());

        // A fresh screen reads the favourite state from the database, where the first toggle
        // stored it, so the icon starts as on.
        menu = menu(start(1, null).get());
        assertEquals(R.drawable.ic_bookmark_on, favouriteIcon(menu));
        menu.performIdentifierAction(R.id.action_favorite, 0);
        waitFor(() -> true);
        assertFalse(DatabaseFunctions.isPostInFavorites(1));
        assertEquals(R.drawable.ic_bookmark_off, favouriteIcon(menu));
        assertEquals(2, sent.size());
    }

    @Test
    public void shareOffersThePostsTitleAndUrlAndIsTracked() throws Exception {
        ArticleActivity activity = start(1, null).get();
        // Sharing wraps an ACTION_SEND intent in a chooser whose text is the title, a newline and
        // the permalink.
        menu(activity).performIdentifierAction(R.id.action_share, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Old bridge reopens after repairs\n" + root + "/?p=1", send.getStringExtra(Intent.EXTRA_TEXT));
        // The tracker reports through Android's log under its tag, which ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("EventsTracker").stream().anyMatch(log -> log.msg.equals("post share 1")));
    }

    @Test
    public void theCommentButtonOpensTheConfiguredSystemsPage() throws Exception {
        // Each row holds the comments system, the screen it should open, and the URL that screen
        // should load.
        Object[][] systems = {
                {CommentsSystem.WORDPRESS, WebActivity.class, root + "/comments?post_id=1"},
                {CommentsSystem.DISQUS, DiscussCommentsActivity.class, root + "/disqus?embed=1&post_id=1"},
                {CommentsSystem.FACEBOOK, FacebookCommentsActivity.class, root + "/?p=1"}};
        for (Object[] system : systems) {
            CommentsSettings.instance().setSystem((CommentsSystem) system[0]);
            ArticleActivity activity = start(1, null).get();
            // The tap goes to the button inside the item's action view, since the item hosts a
            // custom layout.
            menu(activity).findItem(R.id.action_comment).getActionView().findViewById(R.id.button).performClick();

            Intent intent = shadowOf(activity).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            WebActivity comments = Robolectric.buildActivity((Class<WebActivity>) system[1], intent).setup().get();
            Fragment fragment = comments.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(system[2], shadowOf(((WebFragment) fragment).getWebView()).getLastLoadedUrl());
        }
        // With comments disabled the item is hidden, even though the site reports a count.
        CommentsSettings.instance().setSystem(CommentsSystem.DISABLED);
        assertFalse(menu(start(1, null).get()).findItem(R.id.action_comment).isVisible());
    }

    @Test
    public void withoutBillingTheInterstitialIsAskedForAtOnceAndAFailedBannerIsHidden() throws Exception {
        // With no login type the screen does not wait for the store before asking for the
        // interstitial.
        LoginSettings.instance().setType(LoginType.NONE);
        // offline, AdMob fails at once (else after its ~10 s timeout: its servers can't be reached here)
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Offline, the banner's request fails right away, so its hiding can be awaited below.
        ArticleActivity activity = start(1, null).get();

        // One showing, right at start-up.
        assertEquals(1, LoadedInterstitial.shown);
        ViewGroup banner = activity.findViewById(R.id.bottom_ad_banner);
        // The banner is hidden only after its load fails, which happens asynchronously, so it has
        // to be awaited.
        waitFor(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theUnpaidReaderGetsTheInterstitialAfterTheStoresAnswerAndASubscribeButton() throws Exception {
        // Default settings: the store answers that nothing was bought, and then the interstitial
        // is shown.
        ArticleActivity activity = start(1, null).get();

        assertEquals(1, LoadedInterstitial.shown);
        MenuItem item = menu(activity).findItem(R.id.action_subscription);
        Button subscribe = (Button) item.getActionView();
        assertTrue(item.isVisible());
        // The subscription item shows a button in place of a plain menu entry.
        assertEquals("Subscribe", subscribe.getText());
        subscribe.performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutABillingConnectionTheInterstitialStillComesAndAFailedBannerIsHidden() throws Exception {
        // Static and shared with other tests, so the finally below restores it whatever happens.
        BillingClient.setServiceAvailable(false);
        try {
            ArticleActivity activity = start(1, null).get();

            assertEquals(1, LoadedInterstitial.shown);
            ViewGroup banner = activity.findViewById(R.id.bottom_ad_banner);
            waitFor(() -> banner.getVisibility() == View.GONE);
            assertEquals(View.GONE, banner.getVisibility());
        } finally {
            BillingClient.setServiceAvailable(true);
        }
    }

    @Test
    public void theFifthLaunchAsksForARatingWhileTheConfigWantsIt() throws Exception {
        // Launches one to four only count; no dialog may appear for any of them.
        for (int launch = 1; launch < 5; launch++) {
            launch(4, null);
            assertNull(ShadowDialog.getLatestDialog());
        }
        launch(4, null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The fifth launch shows the rating prompt.
        assertTrue(prompt.isShowing());
        prompt.dismiss();

        Config.instance().setRatingPromptShow(false);
        launch(4, null);
        // With the prompt turned off, a further launch creates no new dialog, so the latest one is
        // still the dismissed prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theOptionsSurviveRecreationAndHomeAndBackCloseTheScreen() throws Exception {
        // The endpoint goes with the post id into the screen's options, which must outlive
        // recreation.
        ActivityController<ArticleActivity> controller = start(3, root + "/list?cat=2");
        // recreate destroys the activity and builds a new one from its saved state, so the page
        // has to load again.
        controller.recreate();
        ArticleActivity activity = controller.get();
        waitFor(() -> page(activity) != null);
        ArticleFragment.ArticleOptions options = (ArticleFragment.ArticleOptions)
                ((ArticleFragment) activity.getSupportFragmentManager().getFragments().get(0)).options;
        // Equality relies on ArticleOptions comparing by id and endpoint.
        assertEquals(new ArticleFragment.ArticleOptions(3, root + "/list?cat=2"), options);
        assertEquals(root + "/?p=3", page(activity).baseUrl);

        // The toolbar's up button closes the screen instead of navigating to a parent.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        ArticleActivity other = start(3, null).get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
