package com.android.billingclient.api;

/**
 * Tests only: plays a store that offers products and says the user bought some, through the
 * billing stand-in's package-private lists. Clear it after each test.
 */
public final class TestStore {
    private TestStore() {
    }

    /** The store offers this product at this price. */
    public static void offer(String sku, String type, String price) {
        BillingClient.products.add(new SkuDetails(sku, type, price));
    }

    /** The user owns this product: a purchase flow for it ends paid. */
    public static void own(String sku, String type) {
        BillingClient.ownedPurchases.add(new Purchase(sku, type, Purchase.PurchaseState.PURCHASED));
    }

    public static void clear() {
        BillingClient.products.clear();
        BillingClient.ownedPurchases.clear();
    }
}
