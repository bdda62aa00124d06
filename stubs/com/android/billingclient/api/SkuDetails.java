// Stand-in for Google Play Billing Library 4.0.0 (the Play billing service is not here): only what Billing calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;

    public SkuDetails(String jsonSkuDetails) {
        try {
            sku = new JSONObject(jsonSkuDetails).getString("productId");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return sku;
    }
}
