/*
 * Stateless helpers: connectivity checks, a session counter in AppPreferences, URL pattern tests
 * and local broadcasts. updateBottomTabs and updatingLoadedPages reuse the "updated-auth-state"
 * action, so every receiver of login changes also hears them; updateBottomTabs adds the TAB_NUMBER
 * array.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.BaseApplication;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonFunctions {
    /**
     * Group 1 takes the digits after ?p=, &p= or page_id=; page_id needs no leading separator.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("(?:[?&]p|page_id)=([0-9]+)");

    public static boolean hasInternet() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only reports a connected active network, not that the site answers.
        return info != null && info.isConnected();
    }

    public static void addPostsPerSession() {
        // Read-modify-write of posts_per_session: adds one, and apply writes it to disk
        // asynchronously.
        AppPreferences.get().edit()
                .putInt("posts_per_session", AppPreferences.getValue("posts_per_session", 0) + 1).apply();
    }

    /**
     * The "message" of the JSON object that the URL returns. Throws IllegalStateException when
     * the answer is not a JSON object. The request runs off the calling (UI) thread.
     */
    public static String getJsonMessageFromUrl(final String url) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    return response.body().string();
                }
            }
        });
        // Running the request on its own thread avoids the platform's ban on network use from the
        // main thread, but task.get below still blocks the caller until it ends.
        new Thread(task).start();
        try {
            return JsonParser.parseString(task.get()).getAsJsonObject().get("message").getAsString();
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
            // Network failure, a missing message key and malformed JSON all surface as this one
            // exception.
            throw new IllegalStateException("No message at " + url, e);
        }
    }

    public static boolean hasImageSuffix(String url) {
        // matches needs the whole string: "PHOTO.JPG?w=300" passes after lowercasing, while
        // "photo.jpg#top" fails.
        return url.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp)(\\?.*)?");
    }

    public static boolean hasPdfSuffix(String url) {
        return url.toLowerCase(Locale.ROOT).matches(".*\\.pdf(\\?.*)?");
    }

    /** The number of the p= or page_id= parameter, 0 when there is none. */
    public static int getID(String url) {
        Matcher matcher = ID_PATTERN.matcher(url);
        // Example: "?p=123" gives 123 and "page_id=45" gives 45; a digit run beyond int range
        // throws NumberFormatException.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    public static void updateBottomTabs(int[] tabs) {
        Intent intent = new Intent("updated-auth-state");
        intent.putExtra("TAB_NUMBER", tabs);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    public static void updatingLoadedPages() {
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("updated-auth-state"));
    }
}
