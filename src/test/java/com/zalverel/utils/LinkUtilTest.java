/*
 * Checks LinkUtil in two ways. First, its string classifiers decide what kind of link a URL is:
 * post, page, tag, short link, anchor, map, image or ad. Second, its two openers fall back when no
 * app can take a link. The fallback tests run under Robolectric with activity checking on, so an
 * unresolvable intent fails instead of being recorded. Each test then reads the intent that the
 * fallback actually started.
 */
package com.zalverel.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.Uri;

import com.zalverel.activity.WebActivity;
import com.zalverel.application.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LinkUtilTest {
    @Test
    public void classifiesLinks() {
        // The query key matches regardless of case ("P").
        assertTrue(LinkUtil.isPost("http://site/?P=12"));
        // An extra query parameter stops the link from counting as a post.
        assertFalse(LinkUtil.isPost("http://site/?p=12&x=1"));
        assertTrue(LinkUtil.isPage("http://site/?page_id="));
        assertTrue(LinkUtil.isTag("http://site/tag/x/"));
        assertTrue(LinkUtil.isTinyUrl("https://bit.ly/x"));
        assertTrue(LinkUtil.INSTANCE.isAnchor("http://site/#top"));
        assertTrue(LinkUtil.isGoogleMapsUrl("https://www.google.com/maps/x"));
        assertTrue(LinkUtil.isTwitterImageUrl("https://pbs.twimg.com/a.jpg"));
        assertTrue(LinkUtil.isAdsUrl("https://site/?u=googleadservices.com"));
        // isInternalUri compares the link's host with the root_url preference, so that preference
        // must be set first. The comparison is case-sensitive, and a relative path with no host
        // never matches.
        AppPreferences.setValue("root_url", "site");
        assertTrue(LinkUtil.isInternalUri("http://site/x"));
        assertFalse(LinkUtil.isInternalUri("http://SITE/x"));
        assertFalse(LinkUtil.isInternalUri("/x"));
        assertFalse(LinkUtil.isTag("http://site/tags/") || LinkUtil.isGoogleMapsUrl("https://maps.example.org/"));
    }

    @Test
    public void linksNoAppOpensFallBack() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication started = shadowOf(app);
        // From here on, starting an intent that nothing resolves throws. So the WebActivity intent
        // seen next is the browser fallback, not the plain view intent.
        started.checkActivities(true);
        LinkUtil.openInBrowser(app, "https://example.org/");
        Intent web = started.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/", web.getStringExtra(WebActivity.EXTRA_URL));

        // Registers a store activity that handles https links to play.google.com. When no app
        // takes the custom scheme, openInSystemApp falls back to a store page. Its id parameter
        // names the package of the app that owns that scheme.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("play.google.com", null);
        packages.addIntentFilterForActivity(store, filter);
        LinkUtil.openInSystemApp(app, "spotify://track/1");
        Uri page = started.getNextStartedActivity().getData();
        assertEquals("play.google.com", page.getHost());
        assertEquals("com.spotify.music", page.getQueryParameter("id"));
    }
}
