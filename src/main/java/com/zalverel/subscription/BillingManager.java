/*
 * Wraps one BillingClient whose purchase updates come back to this object. startServiceConnection
 * must finish with OK before the query and purchase methods can work; its result code is kept in
 * billingClientResponseCode, which reads SERVICE_DISCONNECTED until then. Purchases reach the
 * BillingUpdatesListener by two paths, the subscription query and the store's own update callback,
 * and only when the response is OK. destroy ends the connection and raises a flag that pending
 * work such as ShowInterstitialOnFailRunnable checks.
 */
package com.zalverel.subscription;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** The screen's connection to the store's billing service. */
public class BillingManager implements PurchasesUpdatedListener {
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected();
    }

    private final Activity activity;
    private final BillingClient billingClient;
    private final BillingUpdatesListener updatesListener;
    private final ServiceConnectedListener connectedListener;
    private int billingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;
    private boolean destroyed = false;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener,
                          ServiceConnectedListener connectedListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        this.connectedListener = connectedListener;
        // Registering this object as the listener routes every purchase flow result into
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    /** Connects; on success tells the ServiceConnectedListener and runs onSuccess, else runs onFail. Either may be null. */
    public void startServiceConnection(final Runnable onSuccess, final Runnable onFail) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Stored before branching, so callers can read the failure code after onFail runs.
                billingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // connectedListener is called without a null check, so the constructor must
                    // receive one.
                    connectedListener.onServiceConnected();
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                } else if (onFail != null) {
                    onFail.run();
                }
            }
        });
    }

    /** Hands the store's current purchases to the BillingUpdatesListener. */
    public void queryPurchases() {
        // Only subscriptions are queried, so in-app products never appear; a result that is not OK
        // reports nothing, and the listener keeps what it had.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            updatesListener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        // itemType selects subscriptions or in-app products; results arrive asynchronously on the
        // given listener.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener);
    }

    /** Starts the store's purchase flow; a completed purchase reaches the BillingUpdatesListener. */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Cancelled or failed purchases, and OK with a null list, are dropped without telling the
        // listener.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            updatesListener.onPurchasesUpdated(purchases);
        }
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        billingClient.endConnection();
        destroyed = true;
    }
}
