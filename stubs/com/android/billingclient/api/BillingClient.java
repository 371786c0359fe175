package com.android.billingclient.api;

import android.app.Activity;

/**
 * Stand-in for Google Play Billing, which can't be had here: there is no store, so every purchase
 * answers unpaid (USER_CANCELED) to the listener.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode);
    }

    protected final PurchasesUpdatedListener listener;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void launchBillingFlow(Activity activity, String sku) {
        listener.onPurchasesUpdated(USER_CANCELED);
    }
}
