/* Stand-in for Google Play Billing, which no registry here serves. It answers unpaid: no purchase is held and a purchase flow ends USER_CANCELED, unless a test itself calls testSells or testHolds. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
