// Stand-in for Google Play Billing Library 4.0.0 (the Play billing service is not here): only what Billing calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
