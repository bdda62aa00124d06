// Stand-in for Firebase (Google's servers are not here): only what MainActivity calls.
// Events are written to the log, a line each, instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

public final class FirebaseAnalytics {
    public static class Event {
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String AFFILIATION = "affiliation";
        public static final String CURRENCY = "currency";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEMS = "items";
        public static final String PRICE = "price";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    /**
     * This stub makes a new object on each call, unlike Firebase, which returns one shared
     * instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /**
     * Names and parameters go unchecked here, whereas Firebase drops events whose name or
     * parameters break its limits.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent: " + name + " " + describe(params));
    }

    private static String describe(Bundle params) {
        StringBuilder text = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                text.append(' ').append(key).append('=');
                if (value instanceof Parcelable[]) {
                    for (Parcelable item : (Parcelable[]) value)
                        text.append(describe((Bundle) item));
                } else {
                    text.append(value);
                }
            }
        }
        return text.append(" }").toString();
    }
}
