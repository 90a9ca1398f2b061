/* Stand-in for Google Play Billing, which no registry here serves. It answers unpaid: no purchase is held and a purchase flow ends USER_CANCELED, unless a test itself calls testSells or testHolds. */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // A missing type passes here, where Play Billing's build rejects it.
            return new QueryPurchasesParams(productType);
        }
    }
}
