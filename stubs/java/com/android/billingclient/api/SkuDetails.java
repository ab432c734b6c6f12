// Stand-in for com.android.billingclient.api.SkuDetails of the Google Play Billing Library,
// which no package registry serves. It keeps the obfuscated method names the app's code calls.
package com.android.billingclient.api;

/** Stand-in for Play Billing's description of a product offered in the store. */
public final class SkuDetails {
    final String sku;
    final String type;
    final String price;

    // Package-private: the stand-in offers no products; only a test in this package makes one.
    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    /** The product id (the real library's getSku()). */
    public String a() {
        return sku;
    }

    /** The formatted price, e.g. "$19.90" (the real library's getPrice()). */
    public String d() {
        return price;
    }
}
