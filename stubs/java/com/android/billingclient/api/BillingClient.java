// Stand-in for the Play billing library 1.x (not served). It plays a store that connects and
// knows every product asked for, but where the reader has paid for nothing: no purchases, and a
// purchase flow ends cancelled. Only a test's own call adds a purchase (which a purchase flow of
// its product then completes with) or refuses the connection.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    static final List<Purchase> purchases = new ArrayList<>();
    static boolean available = true;

    /** For tests: a purchase the store then reports. */
    public static void addTestPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests: the store forgets the purchases added. */
    public static void clearTestPurchases() {
        purchases.clear();
    }

    /** For tests: whether the billing service accepts connections. */
    public static void setServiceAvailable(boolean serviceAvailable) {
        available = serviceAvailable;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = available;
        stateListener.onBillingSetupFinished(ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE);
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED,
                ready ? new ArrayList<>(purchases) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED,
                ready ? details : null);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(params.sku)) {
                bought.add(purchase);
            }
        }
        int result = !ready ? BillingResponse.SERVICE_DISCONNECTED
                : bought.isEmpty() ? BillingResponse.USER_CANCELED : BillingResponse.OK;
        listener.onPurchasesUpdated(result, result == BillingResponse.OK ? bought : null);
        return result;
    }
}
