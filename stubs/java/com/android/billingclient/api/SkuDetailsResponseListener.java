// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of the Google Play
// Billing Library, which no package registry serves.
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's callback that receives the answer to a product query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
