/*
 * Loads the URL_EXTRA page in an MLWebView whose client reports page buttons back through
 * NativeFunctionsListener. A subscription button connects the BillingManager and, once it is
 * connected, starts a subscription purchase for the button's product id. Each purchase update is
 * saved as order ids through MySharedPreferences. The billing manager is created in onCreate and
 * destroyed in onDestroy.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalverel.listener.ToastLoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.UrlWebViewClient;

import java.util.List;

/** The site's pay wall page (URL_EXTRA); its purchase buttons start the store's purchase flow. */
public class PayWallActivity extends AppCompatActivity implements NativeFunctionsListener,
        BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {
    public static final String URL_EXTRA = "URL_EXTRA";

    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLWebView webView = new MLWebView(this);
        setContentView(webView);
        webView.setup(this, new UrlWebViewClient.Builder().setContext(this).setWebView(webView)
                .setNativeFunctionsListener(this).setLoadUrlErrorListener(new ToastLoadUrlErrorListener(this)).build());
        // This activity serves as both the purchase-updates listener and the service-connected
        // listener.
        billingManager = new BillingManager(this, this, this);
        webView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onHandleSubscriptionButton(final String productId) {
        // The purchase runs inside the runnable, so it starts only after the billing service
        // connects.
        billingManager.startServiceConnection(new Runnable() {
            @Override
            public void run() {
                billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.SUBS);
            }
        }, null);
    }

    /**
     * Other page buttons are ignored on this screen.
     */
    @Override
    public void onHandleButton(String actionType) {
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Stores order ids taken from the purchases the store reports.
        new MySharedPreferences(this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
    }

    @Override
    public void onServiceConnected() {
    }
}
