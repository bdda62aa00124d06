/*
 * Drives Billing through MainActivity's page bridge against the stub billing client and checks
 * what the page receives. The tests cover setup at load, failed purchases, and the cycle of a paid
 * purchase being redelivered until its transaction is consumed.
 */
package com.BririNia.DscAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class BillingTest extends Host {

    /**
     * Group 1 captures the order id and group 2 the purchase token, so later steps can consume by
     * order id and check the token.
     */
    private static final Pattern PURCHASE = Pattern.compile("API\\.PurchaseComplete\\(\"(GPA\\.[-0-9a-f]+)\", \"gems_100\", \"([-0-9a-f]+)\", \"\\{.*\\}\", \"\"\\);");

    @Test
    public void loadingDoneHidesTheBlockerStartsBillingAndAsksForNotifications() {
        app.OnInitialLoadingScreenComplete();
        idle();
        assertEquals(View.GONE, app.findViewById(R.id.blocker).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.ProgBar).getVisibility());
        // Response code 0 is OK, so the billing connection was set up once loading finished.
        assertTrue(log().contains("DWG/Billing Setup finished: 0"));
        assertTrue(Arrays.asList(shadowOf(app).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void unpaidPurchaseOrBadItemTellsThePageItFailed() {
        app.BuyItemByCOM("gems_100");
        // Because testPays is false, the stub cancels the flow, which reaches the page as
        // USER_CANCELED (1).
        assertTrue(page().contains("if (typeof API.PurchaseFailed != 'undefined') API.PurchaseFailed(1);"));
        app.BuyItem("{\"ID\":7}");
        // JSON without COM fails in BuyItem itself as DEVELOPER_ERROR.
        assertTrue(page().contains("API.PurchaseFailed(5);"));
    }

    @Test
    public void paidPurchaseIsHandedToThePageAgainUntilItsTransactionIsConsumed() {
        BillingClient.testPays = true;
        app.BuyItem("{\"ID\":7,\"COM\":\"gems_100\",\"MobilePrice\":199}");
        Matcher purchase = PURCHASE.matcher(page());
        assertTrue(purchase.find());
        app.HandleShopInformationReceived();
        // Shop information triggers GetPurchases, which reports the unconsumed purchase a second
        // time.
        assertEquals(2, count("API.PurchaseComplete("));
        app.ConsumePurchase("unknown-token");
        // The stub does not own this token and answers ITEM_NOT_OWNED, so the page hears nothing.
        assertEquals(0, count("API.PurchaseConsumed("));
        app.ConsumeTransaction(purchase.group(1));
        assertTrue(page().contains("API.PurchaseConsumed(\"" + purchase.group(2) + "\");"));
        app.GetPurchases();
        // The consumed purchase is no longer owned, so the count stays at two.
        assertEquals(2, count("API.PurchaseComplete("));
    }
}
