/*
 * Gives each test a started MainActivity and helpers that read what the app sent to its WebView
 * and to the log. start builds the activity through its lifecycle and takes the bridge object from
 * the WebView. page, count and game all work from the logged page loads, and log from all log
 * entries.
 */
package com.BririNia.DscAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;

import java.util.Date;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as Android does and reads what it sends back to the page. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Replaced by every start call, so tests that restart the app drive the newest activity.
     */
    ActivityController<? extends MainActivity> controller;
    MainActivity app; // the object the page reaches as "Android"
    WebView webView;

    @Before
    public void startApp() {
        // These static stub settings would otherwise carry over from one test to the next, so each
        // test starts logged out, unpaid and without a deferred app link.
        AccessToken.setCurrentAccessToken(null);
        BillingClient.testPays = false;
        AppLinkData.testTarget = null;
        start(MainActivity.class, null);
    }

    void start(Class<? extends MainActivity> activity, Intent intent) {
        // Only create runs before the WebView is found, so the callback setup below is in place
        // before start and resume load any page.
        controller = Robolectric.buildActivity(activity, intent).create();
        webView = controller.get().findViewById(R.id.webview);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks(); // loads reach the history
        controller.start().postCreate(null).resume().visible();
        // The test drives the object registered as the page's bridge, which MainActivityTest
        // checks is the activity itself.
        app = (MainActivity) shadowOf(webView).getJavascriptInterface("Android");
        idle();
    }

    static void idle() {
        // Runs the tasks posted to the main looper, which is where the stub clients deliver their
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every URL the WebViews loaded, a line each, as MainActivity's WebViewClient logs them. */
    String page() {
        idle();
        return ShadowLog.getLogsForTag("onPageStarted: ").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    int count(String text) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts. For
        // example, "abab" split on "b" gives three pieces, counted as 2.
        return page().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /** The last game URL loaded. */
    String game() {
        // Scans from the newest line, so a reload wins over earlier loads.
        String[] urls = page().split("\n");
        for (int i = urls.length - 1; i >= 0; i--)
            if (urls[i].contains("/index.html?"))
                return urls[i];
        return null;
    }

    static String log() {
        return ShadowLog.getLogs().stream().map(item -> item.tag + " " + item.msg).collect(Collectors.joining("\n"));
    }

    static AccessToken validToken() {
        // The token expires an hour from now, so it counts as valid for the whole test.
        Date later = new Date(System.currentTimeMillis() + 3600_000);
        return new AccessToken("tok", "uid", later, later);
    }
}
