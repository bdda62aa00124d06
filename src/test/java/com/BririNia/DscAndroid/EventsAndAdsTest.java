/*
 * Checks, through the page bridge and the log, that app events, analytics events, rewarded ads and
 * the push token leave MainActivity as expected. A subclass with altered resources is started to
 * provoke an ad failure.
 */
package com.BririNia.DscAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;

public class EventsAndAdsTest extends Host {

    @Test
    public void appEventsAreLogged() {
        app.LogEvent("tutorial_done");
        app.FacebookEvent("LevelUp10");
        assertTrue(log().contains("AppEventsLogger logEvent: tutorial_done\n"));
        // The level number from the event name appears as fb_level=10 in the logged parameters.
        assertTrue(log().contains("AppEventsLogger logEvent: fb_mobile_level_achieved 2000.0 Bundle[{fb_level=10}]"));
    }

    @Test
    public void analyticsLogsCustomEventsAndPurchasesAtMobilePriceInDollars() {
        app.ReportCustom("quest", "{\"stage\":3}");
        assertTrue(log().contains("FirebaseAnalytics logEvent: quest { stage=3 }"));
        // The item JSON, the request JSON and the price are all needed: the purchase event takes
        // its transaction id from RequestID and its item fields from ID, COM and TabName.
        app.ReportPurchase("{\"ID\":7,\"COM\":\"gems_100\",\"MobilePrice\":250,\"TabName\":\"GEMS\"}", "{\"RequestID\":\"r1\"}", 2.5);
        // Only the text after the purchase event is searched, so parameters from the earlier quest
        // event cannot satisfy the checks.
        String purchase = log().substring(log().indexOf("logEvent: purchase"));
        for (String param : new String[] {"transaction_id=r1", "affiliation=Android", "currency=USD", "value=2.5",
                "item_id=7", "item_name=gems_100", "item_category=GEMS", "price=2.5"})
            assertTrue(param, purchase.contains(param));
    }

    @Test
    public void rewardedAdLoadsThenShowsAndRewardsOnce() {
        app.LoadRewardedVideoAd("p1");
        assertEquals(1, count("MobileAdProviderClass.prototype.Callback(\"p1\");"));
        app.ShowRewardedVideoAd("p1");
        app.ShowRewardedVideoAd("p1");
        // Two shows add only one callback to the one from loading, so the reward is given once.
        assertEquals(2, count("MobileAdProviderClass.prototype.Callback(\"p1\");"));
        assertEquals(0, count("CallbackError"));
    }

    @Test
    public void badAdUnitReportsNoFill() {
        // This replaces app with the BadAdUnit activity for the rest of the test.
        start(BadAdUnit.class, null);
        app.LoadRewardedVideoAd("p1");
        assertTrue(page().contains("MobileAdProviderClass.prototype.CallbackError(\"p1\",\"ADS_NO_FILL\");"));
    }

    /** MainActivity with a malformed ad unit id in its resources. */
    public static class BadAdUnit extends MainActivity {
        private Resources resources;

        @Override
        public Resources getResources() {
            // The wrapper is built once and reused, so every call sees the same resources.
            if (resources == null) {
                Resources real = super.getResources();
                resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // Only the ad unit id string is replaced; every other id reads the real
                        // resources.
                        return id == R.string.google_ad_unit_id ? "not-an-ad-unit" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void pushTokenReachesThePage() {
        // The token that the test setup stored in preferences must be the one set on the page.
        String token = app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE).getString("token", null);
        assertTrue(page().contains("API.FCMToken = '" + token + "';"));
    }
}
