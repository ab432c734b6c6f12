// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Google Play Billing
// Library, which no package registry serves.
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's callback that receives the end of a purchase flow. */
public interface PurchasesUpdatedListener {
    /** purchases is null unless the result is OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
