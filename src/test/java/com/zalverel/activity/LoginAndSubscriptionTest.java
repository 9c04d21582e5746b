/*
 * Exercises signing in through the site's form and through an OAuth redirect, and buying a
 * subscription through the billing client. A web page's login button picks the login screen the
 * settings ask for, and the helper checks that the chosen screen may be left with back. Login and
 * subscription state is then read through AuthorizeFunctions. This state decides whether the
 * article screen shows ads.
 */
package com.zalverel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.android.billingclient.api.*;
import com.ncvnews.app.android.R;
import com.zalverel.TestSite;
import com.zalverel.config.LoginSettings;
import com.zalverel.fragment.WebFragment;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginAndSubscriptionTest {
    /**
     * The page's script would call handleButton through the "nativeFunctions" bridge; calling it
     * directly opens the login screen the settings choose. The intent is returned so the test can
     * build that screen from it.
     */
    private static Intent openedByTheLoginButton(Class<?> screen) {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra(WebActivity.EXTRA_URL, TestSite.start())).setup().get();
        MLWebView view = ((WebFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getWebView();
        ((NativeFunctionsInterface) shadowOf(view).getJavascriptInterface("nativeFunctions")).handleButton("login", null, null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Screens opened from a page may be closed with back, unlike a login required at start-up.
        assertTrue(intent.getBooleanExtra(BaseLoginActivity.EXTRA_CAN_BACK, false));
        return intent;
    }

    /**
     * Waits at most 250 rounds of 20 ms, 5 s in all, and asserts nothing; callers check the
     * outcome themselves.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loginFormLogsInAtTheSiteAndRefusesWrongOrMissingCredentials() throws InterruptedException {
        // Overriding the extra to false makes back a no-op, which the next two lines check.
        Intent intent = openedByTheLoginButton(LoginActivity.class).putExtra(BaseLoginActivity.EXTRA_CAN_BACK, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.onBackPressed();
        assertFalse(login.isFinishing());
        View button = login.findViewById(R.id.login);
        EditText password = login.findViewById(R.id.password);
        TextView message = login.findViewById(R.id.message);
        ((EditText) login.findViewById(R.id.username)).setText("reader");
        // Only a username is filled in, so the form refuses locally, with no request sent.
        button.performClick();
        assertEquals(login.getString(R.string.fill_all_fields), message.getText().toString());
        password.setText("wrong");
        button.performClick();
        // A wrong password gets the site's message, which arrives asynchronously.
        waitFor(() -> message.getText().toString().startsWith("Wrong"));
        assertEquals("Wrong username or password", message.getText().toString());
        password.setText("secret");
        button.performClick();
        // A correct login finishes the screen with RESULT_OK and leaves the app authorized.
        waitFor(login::isFinishing);
        assertTrue(AuthorizeFunctions.isAuthorized());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void oauthPageRedirectWithATokenLogsIn() {
        String oauthUrl = TestSite.start() + "/oauth";
        // Setting an OAuth URL makes the login button open the OAuth screen instead of the form.
        LoginSettings.instance().setOauthUrl(oauthUrl);
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, openedByTheLoginButton(OAuthActivity.class)).setup().get();
        MLWebView view = (MLWebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(oauthUrl, shadowOf(view).getLastLoadedUrl());
        // The redirect that carries the token is handed straight to the WebViewClient. Idling the
        // main looper then lets the token be stored and the screen finish.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "piano://oauth?token=tok-reader-1");
        ShadowLooper.idleMainLooper();
        assertTrue(AuthorizeFunctions.isAuthorized());
        assertTrue(oauth.isFinishing());
    }

    @Test
    public void subscribeButtonBuysTheConfiguredProductAndThenTheArticleHidesItsAds() {
        TestSite.start();
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // With no purchase known to the billing client, the first tap leaves the reader
        // unsubscribed.
        screen.findViewById(R.id.subscribe).performClick();
        assertFalse(AuthorizeFunctions.isSubscribed());
        BillingClient.addTestPurchase(new Purchase("GPA.1", "ncv_monthly"));
        try {
            // Once a purchase of the configured product exists, the same tap marks the reader
            // subscribed.
            screen.findViewById(R.id.subscribe).performClick();
            assertTrue(AuthorizeFunctions.isSubscribed());
            Activity opened = Robolectric.buildActivity(ArticleActivity.class,
                    new Intent().putExtra(ArticleActivity.EXTRA_ARTICLE_ID, 1)).setup().get();
            // An article opened after subscribing hides its banner.
            assertEquals(View.GONE, opened.findViewById(R.id.bottom_ad_banner).getVisibility());
        } finally {
            // Test purchases are static, so they are cleared even when an assertion fails.
            BillingClient.clearTestPurchases();
        }
    }
}
