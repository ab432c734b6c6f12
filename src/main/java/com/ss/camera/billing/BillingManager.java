package com.ss.camera.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play Billing helper of a screen: connects the billing client, restores the purchases the user
 * owns, queries products and launches a purchase, and reports to the screen's BillingListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /** What a screen using billing is told. */
    public interface BillingListener {
        /** The billing client is connected: product queries may run now. */
        void onBillingReady();

        /**
         * Purchases in the purchased state, from a finished purchase flow or restored when the
         * client connects. Never called with an empty list, nor for a cancelled or failed flow.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private BillingListener listener;
    private BillingClient billingClient;
    private boolean ready;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.a != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                ready = true;
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onBillingReady();
                }
                restorePurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
            }
        });
    }

    /**
     * Buys one product: sku is its id, type "inapp" (one-time) or "subs" (subscription). The
     * product is looked up first; a product the store does not offer is not bought.
     */
    public void launchPurchase(final String sku, String type) {
        if (!ready || billingClient == null) {
            return;
        }
        querySkuDetails(type, Collections.singletonList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingClient == null || billingResult.a != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (sku.equals(skuDetails.a())) {
                        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                        return;
                    }
                }
            }
        });
    }

    /** Queries the store's details (price) of the products skus of type "inapp" or "subs". */
    public void querySkuDetails(String type, List<String> skus, SkuDetailsResponseListener responseListener) {
        if (billingClient == null) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    /** Ends the connection; the listener is told nothing more. */
    public void destroy() {
        listener = null;
        ready = false;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /** The end of a purchase flow: only an OK result passes its purchases on. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.a == BillingClient.BillingResponseCode.OK && purchases != null) {
            deliver(purchases);
        }
    }

    private void restorePurchases() {
        if (billingClient == null) {
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(type);
            if (result.getBillingResult().a == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                owned.addAll(result.getPurchasesList());
            }
        }
        deliver(owned);
    }

    /** Passes on the purchases that are paid for (not pending), if there is any. */
    private void deliver(List<Purchase> purchases) {
        List<Purchase> purchased = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased.add(purchase);
            }
        }
        if (!purchased.isEmpty() && listener != null) {
            listener.onPurchasesUpdated(purchased);
        }
    }
}
