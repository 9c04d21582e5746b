/*
 * Saves the store's order ids under one preferences key as a single comma-joined string; for
 * example, purchases with ids A and B give A,B.
 */
package com.zalverel.tools;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.zalverel.application.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class MySharedPreferences {
    static final String ORDER_IDS = "subscription_order_ids";

    public MySharedPreferences(Context context) {
    }

    /** Keeps the order ids of the store's current purchases; none when the list is null. */
    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<Purchase> purchases) {
        List<String> ids = new ArrayList<>();
        // A null list is treated as empty, so the stored value is cleared rather than keeping the
        // old ids.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                ids.add(purchase.getOrderId());
            }
        }
        AppPreferences.setValue(ORDER_IDS, android.text.TextUtils.join(",", ids));
    }
}
