/*
 * A native subscription offer. Its subscribe button connects the BillingManager, then starts a
 * subscription purchase for AuthorizeFunctions.getPurchaseId(). Updated purchases are stored as
 * order ids through MySharedPreferences, the same way PayWallActivity stores them. The billing
 * manager lives from onCreate to onDestroy.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.ncvnews.app.android.R;

import java.util.List;

/** Offers the configured subscription; its button starts the store's purchase flow. */
public class SubscriptionActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener,
        BillingManager.ServiceConnectedListener {
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        billingManager = new BillingManager(this, this, this);
        findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connecting on each tap means the purchase flow opens only once the service is
                // ready.
                billingManager.startServiceConnection(new Runnable() {
                    @Override
                    public void run() {
                        // The product id is read at tap time, not when the screen is created.
                        billingManager.initiatePurchaseFlow(AuthorizeFunctions.getPurchaseId(), BillingClient.SkuType.SUBS);
                    }
                }, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        new MySharedPreferences(this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
    }

    /**
     * Nothing runs on connect here; the purchase runnable carries the work.
     */
    @Override
    public void onServiceConnected() {
    }
}
