/* Stand-in for Google Play Billing, which no registry here serves. It answers unpaid: no purchase is held and a purchase flow ends USER_CANCELED, unless a test itself calls testSells or testHolds. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    static final String PRODUCT_ID = "disable_ads";
    static final long NETWORK_DELAY_MS = 1000;
    private static boolean sells;
    private static final List<Purchase> held = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether a purchase flow ends in a purchase. */
    public static void testSells(boolean sells) {
        BillingClient.sells = sells;
    }

    /** For tests only: a purchase that the store holds already, as one made on another device. */
    public static void testHolds(Purchase purchase) {
        held.add(purchase);
    }

    public static void testReset() {
        sells = false;
        held.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener and no enablePendingPurchases call, where Play Billing's
         * build throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Answers through the main looper after the store's network delay, as the other SDKs do. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, NETWORK_DELAY_MS);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always ends OK after the delay and onBillingServiceDisconnected is never called,
        // where Play Billing can fail or drop the connection.
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        // Only disable_ads is ever found and the product type is ignored, where Play Billing looks
        // each product up in the store.
        for (QueryProductDetailsParams.Product product : params.products) {
            if (PRODUCT_ID.equals(product.productId)) found.add(new ProductDetails(product.productId));
        }
        post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // Gives a copy of held as it stands now, of any product type, where Play Billing filters
        // by the type in params.
        List<Purchase> owned = new ArrayList<>(held);
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sells) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            // No purchase screen is shown and the params are ignored: the new purchase goes into
            // held, so later queries and acknowledgePurchase find it.
            Purchase purchase = new Purchase("token-" + System.nanoTime(), Purchase.PurchaseState.PURCHASED);
            held.add(purchase);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.ITEM_UNAVAILABLE;
        for (Purchase purchase : held) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        int result = code;
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }
}
