/*
 * Covers the native list screen: it fetches posts from an endpoint into a RecyclerView, opens a
 * tapped post as an article, and inserts Facebook native ad rows among the posts. Ad requests
 * cannot succeed here, so the tests check how failures are handled. A failed ad's row is emptied,
 * the rows from it onward are rebound, and fetches stop when the screen is destroyed. Every wait
 * measures and lays out the list itself, because Robolectric lays out nothing on its own.
 */
package com.zalverel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clockbyte.admobadapter.NativeHolder;
import com.zalverel.TestSite;
import com.zalverel.config.AdSettings;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookAdapterCalculator;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.ncvnews.app.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest {
    private String root;

    @Before
    public void setUp() {
        // no Play services (Robolectric would hand the SDK's bind a null binder); SDK requests fail as offline
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        root = TestSite.start();
    }

    /**
     * Polls at most 100 rounds of 50 ms, then asserts. Each round lays the list out at 1080×1920,
     * because RecyclerView creates and binds child views only during layout.
     */
    private static void waitFor(View list, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ActivityController<NativeActivity> start(String title, String endpoint) {
        return Robolectric.buildActivity(NativeActivity.class, new Intent()
                .putExtra(NativeActivity.EXTRA_TITLE, title).putExtra(NativeActivity.EXTRA_ENDPOINT, endpoint)).setup();
    }

    @Test
    public void listsTheEndpointsPostsOpensATappedOneAndShowsTheErrorViewOnFailure() throws Exception {
        NativeActivity activity = start("Local", root + "/list?cat=1").get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Two rows: the posts of category 1.
        waitFor(list, () -> list.getChildCount() == 2);
        assertEquals("Local", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Saturday market moves to the square", ((TextView) list.getChildAt(0)).getText());
        assertEquals("Old bridge reopens after repairs", ((TextView) list.getChildAt(1)).getText());

        // Tapping a row opens its post, passing on the id and the endpoint the list came from.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        assertEquals(root + "/list?cat=1", started.getStringExtra(ArticleActivity.EXTRA_ENDPOINT));

        // An unknown path fails the fetch and shows the error view.
        View error = start("Nothing", root + "/no-such-list").get().findViewById(R.id.layout_error);
        waitFor(error, () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void putsFacebookAdRowsBetweenThePostsAndHidesThoseThatFail() throws Exception {
        AdSettings ads = AdSettings.instance();
        ads.setPlatform("facebook");
        ads.setNativeAdListUnitId("123_456");
        // Spacing 2 and limit 2 put an ad after every two posts and at most two ads. The five
        // posts thus fill 7 rows, with ads at positions 2 and 5.
        ads.setNativeAdListSpacing(2);
        ads.setNativeAdListLimit(2);
        ActivityController<NativeActivity> controller = start("All", root + "/list");
        RecyclerView list = controller.get().findViewById(R.id.list);
        waitFor(list, () -> list.getChildCount() == 7);
        FacebookNativeRecyclerAdapterWrapper wrapper = (FacebookNativeRecyclerAdapterWrapper) list.getAdapter();
        Set<String> refreshed = new HashSet<>();
        // Registered after the first layout, so it records only the refreshes that follow the ad
        // failures.
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refreshed.add(positionStart + "+" + itemCount);
            }
        });
        for (int position : new int[] {2, 5}) { // the ad rows, with the native ad layout
            // Ad rows hold a NativeHolder whose wrapper has the native ad layout inflated,
            // recognisable by its action button.
            ViewGroup wrapped = ((NativeHolder) list.getChildViewHolder(list.getChildAt(position))).getAdViewWrapper();
            assertTrue(wrapped.getChildAt(0).findViewById(R.id.btnAction) != null);
        }
        // Positions 3 and 6 are posts, which confirms the ads shifted the posts by one and two
        // places.
        assertEquals("Town club wins the county cup", ((TextView) list.getChildAt(3)).getText());
        assertEquals("Old bridge reopens after repairs", ((TextView) list.getChildAt(6)).getText());
        // both fetches fail: the rows from each failed ad on are bound again; ad rows stay empty
        waitFor(list, () -> refreshed.size() == 2);
        // Each entry is the start position and the number of rows rebound, one entry per failed
        // ad.
        assertEquals(new HashSet<>(Arrays.asList("2+17", "5+20")), refreshed);
        // Empty ad rows take no height, so they leave no gap in the list.
        assertEquals(0, list.getChildAt(2).getHeight() + list.getChildAt(5).getHeight());
        assertEquals(2, wrapper.getFetchingAdsCount());

        wrapper.reinitialize(); // drops the failed ads, fetches two anew
        assertEquals(2, wrapper.getFetchingAdsCount());
        // Destroying the screen stops all pending fetches.
        controller.pause().stop().destroy();
        assertEquals(0, wrapper.getFetchingAdsCount());
    }

    @Test
    public void aCalculatorHandedToTheBuilderKeepsItsSpacingAndLimit() {
        // Spacing 3 and limit 1, set on a calculator the test built itself.
        FacebookAdapterCalculator calculator = new FacebookAdapterCalculator();
        calculator.setNoOfDataBetweenAds(3);
        calculator.setLimitOfAds(1);
        // The builder is given the calculator, and the asserts below show its spacing and limit
        // survive this.
        FacebookNativeRecyclerAdapterWrapper.builder(RuntimeEnvironment.getApplication()).setAdapterCalculator(calculator);
        assertEquals(4, calculator.translateAdToWrapperPosition(1));
        // The limit of 1 caps the ads to publish at one, whatever the counts passed in.
        assertEquals(1, calculator.getAdsCountToPublish(5, 20));
    }

    @Test
    public void anArticleWithAFacebookBannerHidesItsPlaceWhenTheNetworkDoesNotAnswer() throws Exception {
        AdSettings ads = AdSettings.instance();
        ads.setPlatform("facebook");
        ads.setNativeAdArticleUnitId("123_789");
        ads.setInterstitialAdUnitId(""); // AdMob fails: no gms.version meta-data
        // With no login type the article screen asks for its ads at once.
        LoginSettings.instance().setType(LoginType.NONE);
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, new Intent()
                .putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 1).putExtra(ArticleActivity.EXTRA_ENDPOINT, root + "/list?cat=1"))
                .setup().get();
        ViewGroup banner = activity.findViewById(R.id.bottom_ad_banner);
        // The Facebook platform puts a Facebook AdView in the banner container.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        // The network never answers, so the container is hidden once the request fails.
        waitFor(banner, () -> banner.getVisibility() == View.GONE);
    }
}
