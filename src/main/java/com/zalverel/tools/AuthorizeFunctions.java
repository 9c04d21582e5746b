/*
 * Keeps the login token in AppPreferences under auth_token, where an empty value means logged out,
 * and derives subscription from whether ORDER_IDS holds anything. login posts the credentials to
 * the site and, on success, stores the token through updateOAuthState, which broadcasts
 * "updated-auth-state" so screens can refresh. updateLinkIfNeeded then appends that token to
 * requests for the site's own host, as ZalverelAPI and LoadPostAsyncTask use it.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebResourceRequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The reader's login token and subscription, kept in the app's preferences. */
public class AuthorizeFunctions {
    private static final String TOKEN = "auth_token";

    public static boolean isAuthorized() {
        return !AppPreferences.getValue(TOKEN, "").isEmpty();
    }

    public static boolean isSubscribed() {
        return !AppPreferences.getValue(MySharedPreferences.ORDER_IDS, "").isEmpty();
    }

    public static String getPurchaseId() {
        // Reads the configured product id, not a purchase; SubscriptionSettings.instance() fails
        // if Config has no subscription settings.
        return SubscriptionSettings.instance().getProductId();
    }

    /** Adds the token to the site's own URLs while the reader is logged in. */
    public static String updateLinkIfNeeded(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String host = Uri.parse(SettingsUtils.getRootUrl()).getHost();
        // Hosts must match exactly, so a subdomain of the root host gets no token; an unparseable
        // URL is returned unchanged.
        if (!isAuthorized() || httpUrl == null || !httpUrl.host().equals(host)) {
            return url;
        }
        // setQueryParameter replaces an existing token parameter rather than adding a second one.
        return httpUrl.newBuilder().setQueryParameter("token", AppPreferences.getValue(TOKEN, "")).build().toString();
    }

    /** The web view loads the request itself; the token already travels in the URL. */
    public static WebResourceRequest updateWebResourceRequestIfNeeded(WebResourceRequest request) {
        return request;
    }

    public static void setAuthorizationHeader(String tag) {
        AppPreferences.setValue("authorization_header", tag);
    }

    public static void setCommentsHeaders(String headers) {
        AppPreferences.setValue("comments_headers", headers);
    }

    public static void updateOAuthState(String token) {
        AppPreferences.setValue(TOKEN, token);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(new Intent("updated-auth-state"));
    }

    public static void authorizationLogout() {
        // Unlike updateOAuthState, logging out sends no broadcast.
        AppPreferences.setValue(TOKEN, "");
    }

    /**
     * Logs in at the site's login route; blocks, so call it off the UI thread. Returns null once
     * the token is stored, else the site's message.
     */
    public static String login(String username, String password) throws IOException {
        Request request = new Request.Builder().url(SettingsUtils.getRootUrl() + "/login")
                .post(new FormBody.Builder().add("username", username).add("password", password).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Both answers are read as a JSON object; a body that is not one throws a runtime
            // exception from the parser, which the declared IOException does not cover.
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful()) {
                return json.get("message").getAsString();
            }
            updateOAuthState(json.get("token").getAsString());
            return null;
        }
    }
}
