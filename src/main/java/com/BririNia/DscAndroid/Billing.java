/*
 * Connects the Play billing client, buys one product at a time for the page and reports each
 * result back as a guarded call on the page's API object. A purchase request goes from BuyItem or
 * BuyItemByCOM through a product lookup to the purchase flow. The flow's outcome arrives in
 * onPurchasesUpdated. Paid purchases are kept by order id and handed to the page until it asks to
 * consume them. GetPurchases re-reads owned purchases after setup and when shop information
 * arrives, so an unconsumed purchase reaches the page again.
 */
package com.BririNia.DscAndroid;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Google Play purchases for the page: it asks through MainActivity's bridge and is answered through API callbacks.
public class Billing implements PurchasesUpdatedListener {

    /**
     * The activity given to the constructor must be a MainActivity, or the cast throws.
     */
    private final MainActivity MainAct;
    private final BillingClient client;
    // Purchases handed to the page and not yet consumed, by order id
    private final Hashtable<String, Purchase> Purchases = new Hashtable<>();

    public Billing(Activity activity) {
        MainAct = (MainActivity) activity;
        // This object is the purchases listener, so every purchase flow result comes back to
        // onPurchasesUpdated.
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    public void onLoad() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("DWG/Billing", "Setup finished: " + result.getResponseCode());
                // Owned purchases are re-read only after a successful setup, so ones left
                // unconsumed earlier are handed to the page again.
                if (result.getResponseCode() == BillingResponseCode.OK)
                    GetPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("DWG/Billing", "Disconnected");
            }
        });
    }

    public void onDestroy() {
        client.endConnection();
    }

    public void BuyItem(String item) {
        try {
            // The item is JSON whose COM field is the product id. A malformed string, or one
            // without COM such as {"ID":7}, is reported as DEVELOPER_ERROR (5).
            BuyItemByCOM(new JSONObject(item).getString("COM"));
        } catch (JSONException e) {
            Log.e("DWG/Billing", "BuyItem: " + item, e);
            PurchaseFailed(BillingResponseCode.DEVELOPER_ERROR);
        }
    }

    public void BuyItemByCOM(String COM) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(COM))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        client.querySkuDetailsAsync(params, (result, details) -> {
            // A failed lookup and a lookup that knows no such product are both reported as
            // ITEM_UNAVAILABLE.
            if (result.getResponseCode() != BillingResponseCode.OK || details == null || details.isEmpty()) {
                Log.d("DWG/Billing", "Unknown product: " + COM);
                PurchaseFailed(BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }
            // The flow is launched from the UI thread. A launch that fails at once is reported
            // with its own code; a later outcome comes to onPurchasesUpdated.
            MainAct.runOnUiThread(() -> {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
                BillingResult launched = client.launchBillingFlow(MainAct, flowParams);
                if (launched.getResponseCode() != BillingResponseCode.OK)
                    PurchaseFailed(launched.getResponseCode());
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel or other error is passed on with its code, so USER_CANCELED becomes
        // PurchaseFailed(1). An OK result without a list becomes PurchaseFailed(0).
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null)
            HandlePurchases(purchases);
        else
            PurchaseFailed(result.getResponseCode());
    }

    private void HandlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and other unpaid purchases are skipped, so the page sees only paid ones.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                continue;
            // Entries are keyed by order id, so handing over the same purchase again replaces its
            // entry instead of adding one.
            Purchases.put(purchase.getOrderId(), purchase);
            // Each value is quoted as a JavaScript string literal. Only the purchase's first
            // product id is sent.
            CallPage("PurchaseComplete", JSONObject.quote(purchase.getOrderId()) + ", " +
                    JSONObject.quote(purchase.getSkus().get(0)) + ", " +
                    JSONObject.quote(purchase.getPurchaseToken()) + ", " +
                    JSONObject.quote(purchase.getOriginalJson()) + ", " +
                    JSONObject.quote(purchase.getSignature()));
        }
    }

    private void PurchaseFailed(int responseCode) {
        CallPage("PurchaseFailed", String.valueOf(responseCode));
    }

    /**
     * ID is a purchase token, not an order id. A failed consume is only logged, and the page hears
     * nothing.
     */
    public void ConsumePurchase(String ID) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(ID).build(), (result, token) -> {
            Log.d("DWG/Billing", "Consume " + token + ": " + result.getResponseCode());
            if (result.getResponseCode() != BillingResponseCode.OK)
                return;
            // The map is keyed by order id, so the consumed entry is found by comparing tokens.
            // After this, ConsumeTransaction no longer finds it.
            Purchases.values().removeIf(purchase -> purchase.getPurchaseToken().equals(token));
            CallPage("PurchaseConsumed", JSONObject.quote(token));
        });
    }

    public void ConsumeTransaction(String RGSOrderID) {
        // An order id never handed to the page, or already consumed, does nothing.
        Purchase purchase = Purchases.get(RGSOrderID);
        if (purchase != null)
            ConsumePurchase(purchase.getPurchaseToken());
    }

    public void GetPurchases() {
        // Every owned purchase the query returns goes through HandlePurchases, so each unconsumed
        // one is reported to the page again.
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingResponseCode.OK)
                HandlePurchases(purchases);
        });
    }

    public void HandleShopInformationReceived() {
        GetPurchases();
    }

    private void CallPage(String callback, String args) {
        // The typeof guard turns a callback the page has not defined into a no-op. For example,
        // PurchaseFailed with 1 becomes if (typeof API.PurchaseFailed != 'undefined')
        // API.PurchaseFailed(1);.
        MainAct.InjectJavaScriptForGlobal("API", "if (typeof API." + callback + " != 'undefined') API." + callback + "(" + args + ");");
    }
}
