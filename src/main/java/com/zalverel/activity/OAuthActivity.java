/*
 * Opens the configured OAuth URL in a full-screen MLWebView and waits for a local
 * "updated-auth-state" broadcast, then finishes with RESULT_OK. The receiver is registered before
 * the page loads and unregistered in onDestroy.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalverel.config.LoginSettings;
import com.zalverel.listener.ToastLoadUrlErrorListener;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.UrlWebViewClient;

/** The OAuth login page; its piano:// redirect with a token logs the reader in and closes it. */
public class OAuthActivity extends BaseLoginActivity {
    /**
     * Any broadcast with that action counts as a login; the intent's contents are not read.
     */
    private final BroadcastReceiver authorizedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OAuthActivity.this.setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLWebView webView = new MLWebView(this);
        setContentView(webView);
        webView.setup(this, new UrlWebViewClient.Builder().setContext(this).setWebView(webView)
                .setLoadUrlErrorListener(new ToastLoadUrlErrorListener(this)).build());
        LocalBroadcastManager.getInstance(this).registerReceiver(authorizedReceiver, new IntentFilter("updated-auth-state"));
        webView.loadUrl(LoginSettings.instance().getOauthUrl());
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the broadcast manager stops holding the
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authorizedReceiver);
        super.onDestroy();
    }
}
