// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
// Events are written to the log, a line each, instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void augmentWebView(WebView webView, Context context) {
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent: " + eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d(TAG, "logEvent: " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Log.d(TAG, "logPushNotificationOpen: " + payload + " " + action);
    }
}
