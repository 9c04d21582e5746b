/*
 * Two callbacks: a subscription button carrying its product id, and a generic button carrying its
 * action type.
 */
package com.zalverel.listener;

/** Receives the page buttons that the JavaScript bridge does not handle itself. */
public interface NativeFunctionsListener {
    void onHandleSubscriptionButton(String productId);

    void onHandleButton(String actionType);
}
