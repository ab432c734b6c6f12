// Stand-in for com.android.billingclient.api.BillingResult of the Google Play Billing Library,
// which no package registry serves. It keeps the obfuscated field name the app's code reads.
package com.android.billingclient.api;

/** Stand-in for Play Billing's result of a call: a response code from BillingClient.BillingResponseCode. */
public final class BillingResult {
    /** The response code (the real library's getResponseCode()); 0 is OK. */
    public final int a;

    // Package-private: only the stand-in (and tests in this package) make results.
    BillingResult(int responseCode) {
        this.a = responseCode;
    }
}
