/*
 * Logs the app's analytics events through Android's Log at info level under one tag, one line per
 * event, with the event name followed by its details such as a post id, share target or list
 * title. The single instance is created with the class and reached through getTracker, and
 * AdPosition names the ad slots that callers such as InterstitialAdsController pass along.
 */
package com.zalverel.tools;

import android.util.Log;

import com.zalverel.config.model.Navigation;
import com.zalverel.object.Post;

/** Writes the app's analytics events to the log, one line each (no analytics service here). */
public class EventsTracker {
    private static final String TAG = "EventsTracker";
    private static final EventsTracker tracker = new EventsTracker();

    public enum AdPosition { INTERSTITIAL_ARTICLE, BANNER_ARTICLE_TOP, BANNER_ARTICLE_BOTTOM }

    public static EventsTracker getTracker() {
        return tracker;
    }

    public void trackShare(String packageName, String url) {
        Log.i(TAG, "share " + packageName + " " + url);
    }

    public void trackPostShare(Post post) {
        Log.i(TAG, "post share " + post.id);
    }

    public void trackFavorites(String action, Post post) {
        Log.i(TAG, "favorites " + action + " " + post.id);
    }

    public void trackPostOpen(Post post) {
        Log.i(TAG, "post open " + post.id);
    }

    public void trackListOpen(Navigation navigation) {
        Log.i(TAG, "list open " + navigation.getTitle());
    }

    public void trackSubscribeClickAction(String action) {
        Log.i(TAG, "subscribe click " + action);
    }
}
