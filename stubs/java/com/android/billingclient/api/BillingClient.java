// Stand-in for com.android.billingclient.api.BillingClient of the Google Play Billing Library,
// which no package registry serves. It does no store work and answers UNPAID:
// - the connection comes up (OK), so the app's "billing ready" path runs;
// - product queries answer OK with no products, so screens show their default prices;
// - a purchase flow ends as USER_CANCELED and delivers no Purchase;
// - the owned-purchase query answers OK with no purchases.
// Answers are posted to the main looper, as the real client's callbacks arrive there later.
//
// Test seam: the package-private static lists `products` and `ownedPurchases` are empty and no
// main code can reach them. Only a test class in this package (under src/test/java) may fill them
// to play a store that offers products or that says the user has paid; tests should clear them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Billing's client: it answers that nothing is offered and nothing is bought. */
public final class BillingClient {

    /** Test seam: the products the store offers. Empty unless a test in this package fills it. */
    static final List<SkuDetails> products = new ArrayList<>();

    /**
     * Test seam: the purchases the store says the user owns. Empty unless a test in this package
     * fills it. A purchase flow for a product listed here ends OK with its Purchase.
     */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    /** Product types. */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Response codes (the real library's values). */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Builds a client. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            }
        });
    }

    /** Ends the connection: callbacks not yet delivered are dropped. */
    public void endConnection() {
        connected = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!connected) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products) {
            if (details.type.equals(params.type) && params.skus.contains(details.sku)) {
                found.add(details);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * Opens no store screen. The flow ends through the PurchasesUpdatedListener: USER_CANCELED with
     * no purchases, unless a test listed a purchase of this product in ownedPurchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (params.skuDetails == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.sku.equals(params.skuDetails.sku)) {
                bought.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (purchasesListener == null) {
                    return;
                }
                if (bought.isEmpty()) {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The purchases of this type the user owns: none, unless a test filled ownedPurchases. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            if (purchase.type.equals(skuType)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), owned);
    }

    private void post(final Runnable answer) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    answer.run();
                }
            }
        });
    }
}
