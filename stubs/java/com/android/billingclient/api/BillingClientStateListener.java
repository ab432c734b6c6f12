// Stand-in for com.android.billingclient.api.BillingClientStateListener of the Google Play
// Billing Library, which no package registry serves.
package com.android.billingclient.api;

/** Stand-in for Play Billing's callback about the connection to the store. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
