// Stand-in for com.android.billingclient.api.Purchase of the Google Play Billing Library, which no
// package registry serves. The stand-in never delivers a Purchase on its own: only a test in this
// package can make one (see BillingClient.ownedPurchases).
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's record of a product the user bought. */
public final class Purchase {
    final String sku;
    final String type;
    final int purchaseState;

    // Package-private: main code cannot make a purchase.
    Purchase(String sku, String type, int purchaseState) {
        this.sku = sku;
        this.type = type;
        this.purchaseState = purchaseState;
    }

    /** One of PurchaseState's values. */
    public int getPurchaseState() {
        return purchaseState;
    }

    /** The states a purchase can be in. */
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The answer to BillingClient.queryPurchases: a result and the owned purchases. */
    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        /** Null unless the result is OK. */
        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
