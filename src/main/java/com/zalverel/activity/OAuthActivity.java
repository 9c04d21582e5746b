package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zalverel.config.LoginSettings;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.UrlWebViewClient;

/** The OAuth login page; its piano:// redirect with a token logs the reader in and closes it. */
public class OAuthActivity extends BaseLoginActivity implements LoadUrlErrorListener {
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
                .setLoadUrlErrorListener(this).build());
        LocalBroadcastManager.getInstance(this).registerReceiver(authorizedReceiver, new IntentFilter("updated-auth-state"));
        webView.loadUrl(LoginSettings.instance().getOauthUrl());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authorizedReceiver);
        super.onDestroy();
    }

    @Override
    public void onInternetError(String errorType) {
        Toast.makeText(this, errorType, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAnotherError() {
    }

    @Override
    public void onAuthorizationError(String url) {
    }

    @Override
    public void onLoadError(String reason) {
        Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadSuccessful() {
    }
}
