/*
 * Blocking calls to the site's API through one shared OkHttpClient, so connections are pooled
 * across calls. getPostFromUrlRetrofit asks the permalink route what a URL is and parses the JSON
 * into permalinkResponse by field name; getContentType asks a URL's own server for its media type.
 */
package com.zalverel.network;

import com.google.gson.Gson;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The site's API. Its calls block: run them off the UI thread. */
public class ZalverelAPI {
    private static final OkHttpClient client = new OkHttpClient();

    public static class permalinkResponse {
        public String type;
        public int ID;
        public String title;
    }

    /**
     * What the site's URL stands for (post, page, category...), from the permalink route; with
     * withToken the reader's token goes along. An I/O failure is tried again up to retries
     * times; null when it fails.
     */
    public permalinkResponse getPostFromUrlRetrofit(String url, boolean withToken, int retries) {
        // addQueryParameter percent-encodes the page URL, so its own ? and & stay inside the url
        // parameter.
        String api = HttpUrl.parse(SettingsUtils.getRootUrl() + "/permalink").newBuilder()
                .addQueryParameter("url", url).build().toString();
        Request request = new Request.Builder().url(withToken ? AuthorizeFunctions.updateLinkIfNeeded(api) : api).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? new Gson().fromJson(response.body().string(), permalinkResponse.class) : null;
        } catch (IOException e) {
            // Only I/O failures retry: with retries = 2 a call makes at most three attempts, while
            // an HTTP error answer returns null at once.
            return retries > 0 ? getPostFromUrlRetrofit(url, withToken, retries - 1) : null;
        } catch (RuntimeException e) {
            // Parsing errors, such as a body that is not JSON, end without retrying.
            return null;
        }
    }

    /** The Content-Type that a HEAD request for the URL answers; null when unknown. */
    public static String getContentType(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            return response.header("Content-Type");
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
