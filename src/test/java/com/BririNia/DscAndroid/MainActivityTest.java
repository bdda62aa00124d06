/*
 * Exercises MainActivity as a whole through Host: the game URL and what changes it, reloads, the
 * messages sent at init and on guest login, and link and market intents. It also covers back
 * handling, keyboard behavior and lifecycle calls. Most checks read the page loads and log that
 * the activity produces, or the intents and dialogs Robolectric records.
 */
package com.BririNia.DscAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;

import androidx.appcompat.app.AlertDialog;

import com.facebook.applinks.AppLinkData;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends Host {

    @Test
    public void startLoadsTheGameBehindTheBlockerWithBothBridges() {
        // The first start has no saved device id, so deviceID is 0; AndroidID and now may take any
        // value.
        assertTrue(game().matches("http://localhost:8080/env/index\\.html\\?t=1&url=link\\.cc-rgs\\.com&AndroidVersion=116"
                + "&AndroidSDK=35&AndroidID=[^&]*&deviceID=0&now=\\d+"));
        assertSame(controller.get(), app);
        // The same activity object is exposed to the page under two names.
        assertSame(app, shadowOf(webView).getJavascriptInterface("DWGAndroidAPI"));
        assertEquals(View.VISIBLE, app.findViewById(R.id.blocker).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.ProgBar).getVisibility());
    }

    @Test
    public void appLinkRefIsParsedIntoTheGameUrl() {
        // The fb_ref query parameter of the view intent's data is appended to the game URL.
        start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dscandroid://open?fb_ref=comp42")));
        assertTrue(game().endsWith("&fb_ref=comp42"));
    }

    @Test
    public void aPlainFirstLaunchFetchesTheDeferredAppLink() {
        // A start without intent data takes fb_ref from the deferred app link instead.
        AppLinkData.testTarget = Uri.parse("https://fb.me/app?fb_ref=comp5");
        start(MainActivity.class, null);
        assertTrue(game().endsWith("&fb_ref=comp5"));
    }

    @Test
    public void refExtraReachesTheGameUrlAndThePushOpenIsLogged() {
        Bundle push = new Bundle();
        push.putString("campaign", "spring");
        // The ref extra goes into the URL, and the push bundle is logged together with the
        // intent's action.
        start(MainActivity.class, new Intent("OPEN_PUSH").putExtra("ref", "comp7").putExtra("push", push));
        assertTrue(game().endsWith("&fb_ref=comp7"));
        assertTrue(log().contains("logPushNotificationOpen: Bundle[{campaign=spring}] OPEN_PUSH"));
    }

    @Test
    public void resumeReloadsOnlyWhenTheRefChanged() {
        int loads = count("/index.html?");
        // Resuming with an unchanged ref must not load the game again.
        controller.pause().resume();
        assertEquals(loads, count("/index.html?"));
        // The new ref causes exactly one more load on the next resume.
        controller.newIntent(new Intent().putExtra("ref", "comp9"));
        controller.pause().resume();
        assertEquals(loads + 1, count("/index.html?"));
        assertTrue(game().endsWith("&fb_ref=comp9"));
    }

    @Test
    public void fullReloadShowsTheBlockerAndLoadsWithoutTheRef() {
        start(MainActivity.class, new Intent().putExtra("ref", "comp7"));
        app.findViewById(R.id.blocker).setVisibility(View.GONE);
        app.FullReload();
        assertEquals(View.VISIBLE, app.findViewById(R.id.blocker).getVisibility());
        assertFalse(game().contains("fb_ref"));
        // Three loads: the one from the test setup, the restart with the ref, and FullReload.
        assertEquals(3, count("/index.html?"));
    }

    @Test
    public void initCompleteSendsShopHookAccountCheckAndDeviceInfo() {
        // The token is sent again on init, so only the increase is checked.
        int tokens = count("API.FCMToken = '");
        app.InitComplete();
        String page = page();
        // The page's shop callback is wrapped to call back into Android, which makes Billing hand
        // unconsumed purchases over again.
        assertTrue(page.contains("ApiClass.prototype.ReceiveShopInformation = function(items) {this.OGReceiveShopInformation(items);"
                + "Android.HandleShopInformationReceived();};"));
        assertEquals(tokens + 1, count("API.FCMToken = '"));
        assertTrue(page.contains("API.FB_Loaded(); Server.Get('api/account/android/"));
        assertTrue(page.contains("EventTracker.DeviceInfo = ['a2','com.BririNia.DscAndroid','116','4.0.5',"));
    }

    @Test
    public void guestLoginAsksThePageToSaveTheDeviceIdWhichTheNextStartSends() {
        app.GuestUserLogin();
        // The page is asked to save the device id, and the id saved through SaveDeviceID is sent
        // on the next start.
        assertTrue(page().contains("if(typeof API.SaveDeviceID != 'undefined') { API.SaveDeviceID();  API.Login();}"));
        app.SaveDeviceID(42);
        app.SaveDeviceID(0);
        start(MainActivity.class, null);
        assertTrue(game().contains("&deviceID=42&")); // and 0 was ignored
    }

    @Test
    public void linksStartViewIntentsAndAMissingMarketToasts() {
        app.OpenURL("https://example.com/news");
        assertEquals("https://example.com/news", nextView());
        app.OpenStoreURL("com.example.game");
        assertEquals(DWG.StoreURLPrefix + "com.example.game", nextView());
        app.LaunchMarket();
        assertEquals("market://details?id=com.BririNia.DscAndroid", nextView());
        // The game's own URL stays in the WebView (false); any other URL is opened outside it
        // (true) with a view intent.
        assertFalse(navigate("http://localhost:8080/env/index.html?t=2"));
        assertTrue(navigate("https://example.com/ad"));
        assertEquals("https://example.com/ad", nextView());
        // With activity checks on, starting an intent that no activity handles fails, so
        // LaunchMarket falls back to a toast.
        shadowOf(app.getApplication()).checkActivities(true);
        app.LaunchMarket();
        assertEquals("Could not Launch the Marketplace", ShadowToast.getTextOfLatestToast());
    }

    private boolean navigate(String url) {
        // A minimal main-frame GET request with a user gesture, enough for
        // shouldOverrideUrlLoading to decide on the URL.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    private String nextView() {
        // Each call takes the next recorded intent, so the checks must follow the order in which
        // the intents were started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void backAsksThePageAndTheExitDialogFinishesOnYes() {
        app.onBackPressed();
        // Back does not finish at once; the page decides, and it may call ShowExitDialog.
        assertTrue(page().contains("else if(typeof Android.ShowExitDialog != 'undefined')Android.ShowExitDialog();"));
        app.ShowExitDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's result is posted, so the looper must run before the activity is finishing.
        idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void contentScrollsWhileTheKeyboardShowsAndEnterHidesIt() {
        app.takeUserInput();
        View content = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        View root = content.getRootView();
        int width = root.getWidth(), height = root.getHeight();
        root.layout(0, 0, width, height + 600); // the keyboard covers 600 pixels
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // While the keyboard covers the layout, the content is scrolled by half the screen height.
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels / 2, content.getScrollY());
        root.layout(0, 0, width, height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Restoring the full height scrolls the content back to the top.
        assertEquals(0, content.getScrollY());

        shadowOf(app).setCurrentFocus(webView);
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(webView, 0);
        // Releasing Enter with the WebView focused hides the soft keyboard.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void lifecyclePausesResumesAndTearsDown() {
        controller.pause();
        // Pausing tells the page and pauses the WebView; resuming tells the page again.
        assertTrue(page().contains("DWGAPI.Pause();"));
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(page().contains("DWGAPI.Resume();"));
        app.onWindowFocusChanged(true);
        // Focus gain sets exactly these system UI visibility flags on the decor view.
        assertEquals(5894, app.getWindow().getDecorView().getSystemUiVisibility());
        app.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(log().contains("onActivityResult: 7, -1, null"));
        controller.pause().stop().destroy();
        // Tearing down loads about:blank before destroying the WebView.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
