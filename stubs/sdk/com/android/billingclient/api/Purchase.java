/* Stand-in for Google Play Billing, which no registry here serves. It answers unpaid: no purchase is held and a purchase flow ends USER_CANCELED, unless a test itself calls testSells or testHolds. */
package com.android.billingclient.api;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String purchaseToken;
    private final int purchaseState;
    boolean acknowledged;

    /**
     * Takes the token and state directly, where Play Billing's constructor takes the purchase JSON
     * and signature.
     */
    public Purchase(String purchaseToken, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
