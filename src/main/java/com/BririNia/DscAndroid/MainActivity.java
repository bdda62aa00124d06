/*
 * Hosts a web game in a full-screen WebView and bridges it to native services: purchases through
 * Billing, Facebook login, sharing and app events, Firebase analytics and messaging, rewarded
 * video ads, and a device ID kept in AccountManager. onCreate configures the WebView, exposes this
 * activity to page scripts, registers SDK callbacks, then runs ProcessReference and LoadContext to
 * build and load the start URL. The page calls the @JavascriptInterface methods, which Android
 * runs on a WebView background thread, so UI work is posted or sent through runOnUiThread. Native
 * code answers by injecting javascript: URLs through InjectJavaScript, and
 * InjectJavaScriptForGlobal holds a script back until a named page global exists.
 */
package com.BririNia.DscAndroid;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private WebView mWebView;
    private ImageView mBlocker;
    private ProgressBar mProgressBar;
    /**
     * Set to this activity in onCreate; passed to the Billing constructor and used as the activity
     * for the retry login in MergeFacebookAccountInternal.
     */
    private Activity MainAct;
    /**
     * Created in onCreate, told onLoad once the page's loading screen is done and onDestroy when
     * the activity is destroyed; the purchase bridge methods only forward to it.
     */
    private Billing billingClient;
    /**
     * Shared by the share dialog and LoginManager; onActivityResult forwards every result here,
     * and without that forwarding neither set of callbacks would fire.
     */
    private CallbackManager fbCallbackManager;
    private ShareDialog fbShareDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private AppEventsLogger fbLogger;
    /**
     * Referral string for the page: null means none found yet, so ProcessReference may start a
     * deferred app-link fetch. FullReload sets "" instead, which keeps LoadContext from adding
     * fb_ref and, because the field is no longer null, also stops further deferred fetches.
     */
    private String FB_REF = null;
    /**
     * Filled asynchronously by Firebase Messaging; it is pushed to the page both when the token
     * arrives and in InitComplete, so the page gets it whichever of the two happens later.
     */
    private String FCMToken = null;

    /**
     * Ads loaded and ready to show, keyed by the page's placement ID. An entry is removed once its
     * reward, dismissal or show failure has been reported, so its presence also keeps each outcome
     * from being reported twice.
     */
    private final Hashtable<String, RewardedAd> LoadedRewardedVideoAds = new Hashtable<>();
    /**
     * Placements whose load is in flight; only key presence matters. It stops a second load for
     * the same placement and is cleared in RewardedVideoLoadedCallback.
     */
    private final Hashtable<String, Boolean> LoadingRewardedVideoAds = new Hashtable<>();

    /**
     * Order matters: SDKs and the billing client come first, then the views and WebView settings,
     * then the bridge names and callbacks, and the start URL loads last. If anything in the try
     * block throws, the exception is only logged and later steps are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("DWG/MainActivity", "OnCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainAct = this;
        billingClient = new Billing(MainAct);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.d("DWG/Hash", "key:" + FacebookSdk.getApplicationSignature(this));

        // Ads initialization runs on its own thread so onCreate is not held up; the adapter status
        // is only logged.
        new Thread(() -> MobileAds.initialize(MainActivity.this, initializationStatus -> Log.d("DWG/Ads", "initialize: " + initializationStatus.getAdapterStatusMap()))).start();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        try {
            mBlocker = findViewById(R.id.blocker);
            mProgressBar = findViewById(R.id.ProgBar);
            // The blocker image and progress bar cover the WebView until the page calls
            // OnInitialLoadingScreenComplete; FullReload shows them again.
            mBlocker.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);

            mWebView = findViewById(R.id.webview);
            // WebView timers are process-wide, and onPause and onDestroy pause them, so they are
            // resumed here for a new instance.
            mWebView.resumeTimers();
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
                    // Only the game's own host keeps the bridge; other sites open in the browser.
                    if (Objects.equals(request.getUrl().getHost(), Uri.parse(getString(R.string.content_url)).getHost()))
                        return false;
                    // Returning true cancels the navigation. Main-frame links to another host open
                    // through OpenURL in an external app, while sub-frame navigations to other
                    // hosts are dropped. For example, a link on the content_url host returns false
                    // and loads inside the WebView.
                    if (request.isForMainFrame())
                        OpenURL(request.getUrl().toString());
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.d("onPageStarted: ", url);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient());
            WebView.setWebContentsDebuggingEnabled(false);

            WebSettings settings = mWebView.getSettings();
            // The page gets no file or content-provider access. DOM storage is enabled for page
            // data, media may autoplay without a tap, and cached resources are used whenever
            // present, even if stale, before the network is tried.
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setSupportMultipleWindows(false);

            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);

            // Connects the page's JavaScript app-event calls to the native Facebook logger.
            AppEventsLogger.augmentWebView(mWebView, getApplicationContext()); // FB specific

            //Make sure web view has focus.
            mWebView.requestFocus(View.FOCUS_DOWN);
            mWebView.performClick();
            // The same object is exposed under both names, so every public @JavascriptInterface
            // method can be reached as Android.X or DWGAndroidAPI.X; injected scripts here use the
            // Android name.
            mWebView.addJavascriptInterface(MainActivity.this, "Android");
            mWebView.addJavascriptInterface(MainActivity.this, "DWGAndroidAPI");

            fbLogger = AppEventsLogger.newLogger(this); // FB specific

            // Facebook share dialog and login callbacks
            fbCallbackManager = CallbackManager.Factory.create();
            fbShareDialog = new ShareDialog(MainActivity.this);
            // Share results reach the page through API.FacebookShareCallback: true on success,
            // false on both cancel and error.
            fbShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    InjectJavaScriptForGlobal("API", "if (typeof API.FacebookShareCallback != 'undefined') API.FacebookShareCallback(true);");
                }

                @Override
                public void onCancel() {
                    InjectJavaScriptForGlobal("API", "if (typeof API.FacebookShareCallback != 'undefined') API.FacebookShareCallback(false);");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("DWG/OnShare", "Error sharing: " + error.getMessage());
                    InjectJavaScriptForGlobal("API", "if (typeof API.FacebookShareCallback != 'undefined') API.FacebookShareCallback(false);");
                }
            });

            // A successful login calls LoginWithFacebook again, which now finds a valid token and
            // sends the attach and login commands. Cancel and error are only logged, so the page
            // gets no reply.
            LoginManager.getInstance().registerCallback(fbCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d("DWG/Facebook", "onSuccess");
                            LoginWithFacebook();
                        }

                        @Override
                        public void onCancel() {
                            Log.d("DWG/Facebook", "onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d("DWG/Facebook", "onError");
                        }
                    });

            //Firebase Token Callback
            Log.d("DWG/Firebase", "Initialize");
            // registerForActivityResult has to be called before the activity is started, so the
            // notification launcher is registered here even though it is launched much later.
            InitializePermissionsLauncher();

            FirebaseApp.initializeApp(this);
            // The token may arrive before the page scripts exist, which is why it is delivered
            // through InjectJavaScriptForGlobal; on failure FCMToken stays null and InitComplete
            // skips it.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("DWG/Firebase", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        FCMToken = task.getResult();
                        Log.d("DWG/Firebase", "FCMToken: " + FCMToken);
                        if (FCMToken != null)
                            InjectJavaScriptForGlobal("API", "API.FCMToken = '" + FCMToken + "';");
                    });

            // ProcessReference runs before LoadContext so that any referral read from the launch
            // intent goes into the first URL.
            ProcessReference();
            LoadContext();
        } catch (Exception e) {
            Log.e("DWG/MainActivity", "Error: ", e);
        }
    }

    /**
     * Reads the current intent: if it has a data URI, FB_REF becomes the whole data string;
     * otherwise, if it has extras, FB_REF becomes the "ref" extra, which may be null. With
     * neither, FB_REF keeps its previous value. A "push" bundle, when present, is logged as a push
     * notification open together with the intent action.
     */
    private void ProcessReference() {
        Intent appLinkIntent = getIntent();
        String appLinkAction = null;
        Bundle params = null;
        if (appLinkIntent != null) {
            if (appLinkIntent.getData() != null) {
                appLinkAction = appLinkIntent.getAction();
                params = appLinkIntent.getBundleExtra("push");
                FB_REF = appLinkIntent.getDataString();
            } else if (appLinkIntent.getExtras() != null) {
                appLinkAction = appLinkIntent.getAction();
                params = appLinkIntent.getBundleExtra("push");
                FB_REF = appLinkIntent.getStringExtra("ref");
            }
        }
        if (FB_REF == null) {
            // The deferred link arrives asynchronously and is only stored, with no reload, so it
            // takes effect at the next LoadContext.
            AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
                if (appLinkData != null) {
                    Uri targetUri = appLinkData.getTargetUri();
                    if (targetUri != null) {
                        FB_REF = targetUri.toString();
                    }
                }
            });
        }
        if (params != null) fbLogger.logPushNotificationOpen(params, appLinkAction);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets the following onResume see it: its ProcessReference reads the
        // new data, and onResume reloads the page if the referral changed.
        setIntent(intent);
        Log.d("DWG/MainActivity", "onNewIntent: " + intent.toString());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hides the soft keyboard when the user enters text and presses the "Done" button.
        boolean result = super.dispatchKeyEvent(event);
        // super runs first so the page still receives Enter; the keyboard is hidden only on key
        // release, so one press hides it once.
        boolean releaseBoolean = event.getAction() == KeyEvent.ACTION_UP;
        boolean enterKeyBool = event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (releaseBoolean && enterKeyBool) {
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back is left to the page, and super is not called, so the activity never finishes here.
        // If popups are open, the page's back handler runs; outside the lobby, the top-left button
        // is pressed; in the lobby, the page calls ShowExitDialog, which asks before finishing.
        InjectJavaScriptForGlobal("API", "var c = API.GetPopupParent();if (c.openPopups > 0) API.AndroidBackButton.Invoke();else {if (!DWGAPI.IsLobbyActive) {API.Lobby.TopBar.TopLeftButton.OnRelease.Invoke();}else if(typeof Android.ShowExitDialog != 'undefined')Android.ShowExitDialog();}");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // The page is told to pause and its Howler audio context is suspended; the script is
            // posted, while pauseTimers and onPause run immediately.
            InjectJavaScript("if(typeof DWGAPI != 'undefined') DWGAPI.Pause(); if(Howler) Howler.ctx.suspend();");
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        Log.d("DWG/MainActivity", "onResume");
        super.onResume();
        // The referral is compared before and after re-reading the intent, and the page reloads
        // only when it changed. For the first onResume after onCreate, the same intent gives the
        // same value, so nothing loads twice.
        String savedRef = FB_REF;
        ProcessReference();
        if (!Objects.equals(savedRef, FB_REF))
            LoadContext();
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
            InjectJavaScript("if(typeof DWGAPI != 'undefined') DWGAPI.Resume(); if(Howler) Howler.ctx.resume();");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the WebView's back/forward state into the saved bundle before the activity saves
        // its own.
        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                Log.e("DWG/Memory", "Memory UI Hidden");
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_MODERATE:
                Log.e("DWG/Memory", "Memory Critical!");
                break;

            case TRIM_MEMORY_COMPLETE:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_BACKGROUND:
                Log.e("DWG/Memory", "Memory Complete");
                break;

            default:
                Log.e("DWG/Memory", "Memory Default Case");
                break;

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky full screen is reapplied on every focus gain, so the game covers the
        // system bars again after a dialog or another window took focus.
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        Log.d("DWG/MainActivity", "onDestroy");
        // Billing is released first, then the WebView is blanked, paused and destroyed.
        billingClient.onDestroy();
        mWebView.removeAllViews();
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.loadUrl("about:blank");
        mWebView.onPause();
        mWebView.destroy();
        mWebView.pauseTimers();
        super.onDestroy();
    }

    /**
     * Each purchase bridge method below forwards its argument to the Billing client unchanged and
     * runs on the JavaScript bridge thread.
     */
    @JavascriptInterface
    public void BuyItem(String item) {
        billingClient.BuyItem(item);
    }

    @JavascriptInterface
    public void BuyItemByCOM(String COM) {
        billingClient.BuyItemByCOM(COM);
    }

    @JavascriptInterface
    public void ConsumePurchase(String ID) {
        billingClient.ConsumePurchase(ID);
    }

    @JavascriptInterface
    public void ConsumeTransaction(String RGSOrderID) {
        billingClient.ConsumeTransaction(RGSOrderID);
    }

    @JavascriptInterface
    public void GetPurchases() {
        billingClient.GetPurchases();
    }

    @JavascriptInterface
    public void HandleShopInformationReceived() {
        billingClient.HandleShopInformationReceived();
    }

    /**
     * Wraps the script in an immediately invoked function so its var declarations stay local. The
     * load is posted to the view because loadUrl has to run on the UI thread and callers are often
     * bridge or SDK threads. content is inserted as is, so callers must quote values themselves.
     */
    public void InjectJavaScript(String content) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:(function(){" + content + "})();");
            }
        });
    }

    /**
     * The generated function checks typeof global and, if the global is still undefined,
     * reschedules itself with setTimeout(…, 1), polling every millisecond until it appears and
     * then running content once. For example, when InitComplete runs before the page defines
     * EventTracker, the device info waits until it is defined; if the global never appears,
     * polling never stops.
     */
    public void InjectJavaScriptForGlobal(String global, String content) {
        InjectJavaScript("var _func;" +
            "_func = function() { " +
                "if(typeof " + global + " != 'undefined') { " + content + " } " +
                "else { window.setTimeout(_func, 1); } " +
            "}; " +
            "_func();");
    }

    @JavascriptInterface
    public void FullReload() {
        Log.d("DWG/MainActivity", "FullReload");
        this.runOnUiThread(() -> {
            mBlocker.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // Clearing the referral makes the reloaded URL omit fb_ref.
            FB_REF = "";
            LoadContext();
        });
    }

    /**
     * Builds the start URL from the content_url, environment_id and link_id resources, then
     * appends the fixed AndroidVersion, the SDK level, the Android ID, the stored device ID, the
     * current time in milliseconds and, if present, the parsed referral. Values are appended
     * without URL encoding.
     */
    private void LoadContext() {
        String url = getString(R.string.content_url) + getString(R.string.environment_id) + "/index.html?t=1&url=" + getString(R.string.link_id) + ".cc-rgs.com";
        url += "&AndroidVersion=116&AndroidSDK=" + android.os.Build.VERSION.SDK_INT + "&AndroidID=" + getAndroidID();
        // With override value 0, this returns the userID of the account named after the app, or 0
        // when there is none.
        long deviceID = getUserAccount(0, true);
        url += "&deviceID=" + deviceID;

        Date date = new Date();
        url += "&now=" + date.getTime();
        if (FB_REF != null && !FB_REF.isEmpty()) url += "&fb_ref=" + ParseCompLink(FB_REF);
        Log.d("DWG/LoadContext", url);
        String finalUrl = url;
        // Posted so the load runs on the UI thread whichever thread called LoadContext.
        mWebView.post(() -> mWebView.loadUrl(finalUrl));
    }

    private String ParseCompLink(String ref) {
        Log.d("DWG/ParseCompLink", ref);
        try {
            if (ref.isEmpty()) return "";
            int index;
            index = ref.indexOf('?');
            if (index >= 0) {
                ref = ref.substring(index + 1);
                Log.d("DWG/ParseCompLink", "Clipped (?): " + ref);
            }
            String sep = "://";
            index = ref.indexOf(sep);
            if (index >= 0) {
                ref = ref.substring(index + sep.length());
                Log.d("DWG/ParseCompLink", "Clipped (://): " + ref);
            }
            sep = "fb_ref=";
            index = ref.indexOf(sep);
            if (index >= 0) {
                ref = ref.substring(index + sep.length());
                Log.d("DWG/ParseCompLink", "Clipped (fb_ref=): " + ref);
            }
        } catch (Exception e) {
            Log.e("DWG/Comps", e.toString());
        }
        return ref;
    }

    /**
     * Opens any URL in whatever app handles ACTION_VIEW; shouldOverrideUrlLoading also routes
     * off-host main-frame links here.
     */
    @JavascriptInterface
    public void OpenURL(String url) {
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @JavascriptInterface
    public void OpenStoreURL(String id) {
        // The link is DWG.StoreURLPrefix with id appended.
        Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DWG.StoreURLPrefix + id));
        startActivity(browserIntent);
    }

    @JavascriptInterface
    public void LaunchMarket() {
        this.runOnUiThread(() -> {
            // Opens this package's page through the market scheme; if no app handles it,
            // ActivityNotFoundException is caught and a toast is shown.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Could not Launch the Marketplace", Toast.LENGTH_LONG).show();
            }
        });
    }

    @JavascriptInterface
    public void ShowExitDialog() {
        Log.d("DWG/MainActivity", "ShowExitDialog");
        this.runOnUiThread(() -> {
            // The isFinishing check keeps a dialog from being shown on an activity that is already
            // closing. "Yes" finishes the activity and "No" only closes the dialog.
            if (!isFinishing()) {
                new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                        .setTitle("Exit")
                        .setMessage("Would you like to exit " + getString(R.string.app_name) + "?")
                        .setPositiveButton("Yes", (dialog, whichButton) -> finish())
                        .setNegativeButton("No", (dialog, whichButton) -> {
                        })
                        .show();
            }
        });
    }

    // Scrolling Webview up when keyboard is showing
    @JavascriptInterface
    public void takeUserInput() {
        // Each call adds a global-layout listener to the first content child. The hidden height is
        // the root height minus the visible frame: for example 2000 − 1200 = 800, which is above
        // 100 pixels, so the keyboard counts as open and the view scrolls down by half the screen
        // height. Once the keyboard closes, the view scrolls back to 0 and the listener removes
        // itself.
        Log.d("DWG/MainActivity", "takeUserInput");
        FrameLayout content = findViewById(android.R.id.content);
        View CarouselContent = content.getChildAt(0);
        runOnUiThread(() -> CarouselContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                CarouselContent.getWindowVisibleDisplayFrame(r);
                int size = CarouselContent.getRootView().getHeight() - (r.bottom - r.top);
                if (size > 100) {
                    // keyboard is opened
                    Log.d("DWG/Pan", "Scrolling: " + size);
                    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                    int height = displayMetrics.heightPixels;
                    CarouselContent.scrollTo(0, height / 2);
                } else {
                    // keyboard is closed
                    Log.d("DWG/Pan", "Not Scrolling");
                    CarouselContent.scrollTo(0, 0);
                    CarouselContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }));
    }

    @JavascriptInterface
    public void OnInitialLoadingScreenComplete() {
        Log.d("DWG/MainActivity", "OnInitialLoadingScreenComplete");
        mWebView.post(() -> {
            mBlocker.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        });
        billingClient.onLoad();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            RegisterForNotifications();
        }
    }

    @JavascriptInterface
    public void InitComplete() {
        Log.d("DWG/MainActivity", "InitComplete");
        // Wraps ApiClass.prototype.ReceiveShopInformation so that it calls the original and then
        // Android.HandleShopInformationReceived. The original is stored in
        // OGReceiveShopInformation only if that is still undefined, so a second InitComplete wraps
        // the saved original again instead of wrapping its own wrapper.
        InjectJavaScriptForGlobal("ApiClass",  "if (typeof ApiClass.prototype.OGReceiveShopInformation == 'undefined') {ApiClass.prototype.OGReceiveShopInformation = ApiClass.prototype.ReceiveShopInformation;}Api" +
                "Class.prototype.ReceiveShopInformation = function(items) {this.OGReceiveShopInformation(items);Android.HandleShopInformationReceived();}; ");

        if (FCMToken != null)
            InjectJavaScriptForGlobal("API", "API.FCMToken = '" + FCMToken + "';");

        // Asks the server whether an account exists for this Android ID: a truthy answer triggers
        // API.Login(), and otherwise API.HasAccount.Value is set to true when HasAccount exists.
        InjectJavaScriptForGlobal("API", "API.FB_Loaded(); Server.Get('api/account/android/" + getAndroidID() + "', function(v) {if (v) { API.Login(); } else{ if(typeof API.HasAccount != 'undefined') { API.HasAccount.Value = true; } }});");

        // Event Reporting
        Locale locale;
        try {
            // The first configured locale is used, with a fallback to the JVM default if reading
            // it throws.
            locale = getResources().getConfiguration().getLocales().get(0);
        } catch (Exception exp) {
            locale = Locale.getDefault();
        }
        TimeZone timeZone = TimeZone.getDefault();
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Sizes are in GiB, rounded to whole numbers but kept as doubles; 5,368,709,120 bytes /
        // 1073741824 gives 5.0. If storage is not mounted or StatFs throws, both stay 0.
        double availMem = 0, total = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final File path = Environment.getExternalStorageDirectory();
                final StatFs stats = new StatFs(path.getPath());
                availMem = Math.round(stats.getAvailableBlocksLong() * stats.getBlockSizeLong() / 1073741824d);
                total = Math.round(stats.getBlockCountLong() * stats.getBlockSizeLong() / 1073741824d);
            }
        } catch (Exception ex) {
        }

        // The text is the inside of a JavaScript array literal: each value is wrapped in single
        // quotes, in the fixed order the trailing comments give, and inserted without escaping.
        // The CPU count is at least 1.
        String data = "'a2'," +
            "'" + getPackageName() + "'," +
            "'116'," + // Android Version
            "'4.0.5'," + // SDK Version
            "'" + Build.VERSION.RELEASE + "'," + // OSVersion
            "'" + Build.MODEL + "'," + // DeviceModel
            "'" + locale + "'," + // Language
            "'" + timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT) + "'," + // Country
            "'" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName() + "'," + // Carrier
            "'" + metrics.widthPixels + "'," + // Width
            "'" + metrics.heightPixels + "'," + // Height
            "'" + metrics.density + "'," + // DPI
            "'" + Math.max(Runtime.getRuntime().availableProcessors(), 1) + "'," + // CPUCount
            "'" + total + "'," + // DeviceMemory
            "'" + availMem + "'," + // DeviceMemoryAvail
            "'" + TimeZone.getDefault().getID() + "'"; // Timezone
        InjectJavaScriptForGlobal("EventTracker", "EventTracker.DeviceInfo = [" + data + "]; EventTracker.AdvertiserTrackingEnabled = true;");
    }

    private String getAndroidID() {
        // Settings.Secure.ANDROID_ID; it is used in the start URL and in the server account
        // lookup.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Looks up accounts of type account_key. If one is named after the app, its "userID" is parsed
     * and returned. Otherwise every account whose name round-trips as a long ("42", but not "042")
     * is removed. If one of those matched overrideVal, overrideVal is saved as the app's account
     * and returned; in every other case the result is 0.
     */
    private long getUserAccount(long overrideVal, boolean checkOverride) {
        String accountType = getString(R.string.account_key);
        String accountName = getString(R.string.app_name);

        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType(accountType);
        if (accounts.length > 0)    // There are accounts
        {
            // Use the account named after the app
            for (Account a : accounts) {
                if (a.name.equals(accountName)) {
                    return Long.parseLong(manager.getUserData(a, "userID"));
                }
            }

            // Cleanup inactive accounts
            boolean preserveAccount = false;
            for (Account a : accounts) {
                try {
                    long accountID = Long.parseLong(a.name); // Is it a number
                    if (a.name.equals(String.valueOf(accountID))) { // If name was not changed
                        // Delete inactive account
                        manager.removeAccountExplicitly(a);
                        if (accountID == overrideVal) {
                            preserveAccount = true;
                        }

                    }
                } catch (Exception ex) {
                }
            }
            if (preserveAccount) {
                saveUserAccount(overrideVal);
                return overrideVal;
            }
        }
        return 0;
    }

    /**
     * Removes every account of the type, skipping any single removal that fails, then adds one
     * account named after the app with the number stored as the "userID" string. Saving 0 is how
     * the logout paths clear the ID; any failure is only logged.
     */
    private void saveUserAccount(long number) {
        try {
            Log.d("DWG/Save", "DeviceID: " + number);
            String accountType = getString(R.string.account_key);
            String accountName = getString(R.string.app_name);

            AccountManager manager = AccountManager.get(this);
            Account[] accounts = manager.getAccountsByType(accountType);
            if (accounts.length > 0)    // There are accounts
            {
                // Delete existing accounts
                for (Account a : accounts) {
                    try {
                        manager.removeAccountExplicitly(a);
                    } catch (Exception ex) {
                    }
                }
            }
            Account currAccount = new Account(accountName, accountType);
            Bundle userData = new Bundle();
            userData.putString("userID", String.valueOf(number));
            manager.addAccountExplicitly(currAccount, "s345s57rty79%da8", userData);
        } catch (Exception ex) {
            Log.e("DWG/SaveUserAccount", "ERROR:  " + ex);
        }
    }

    @JavascriptInterface
    public void GuestUserLogin() {
        Log.d("DWG/MainActivity", "GuestUserLogin");
        // The page saves its device ID and logs in only when API.SaveDeviceID exists; otherwise
        // nothing happens.
        InjectJavaScriptForGlobal("API", "if(typeof API.SaveDeviceID != 'undefined') { API.SaveDeviceID();  API.Login();}");
    }

    @JavascriptInterface
    public void LogEvent(String data) {
        fbLogger.logEvent(data);
    }

    @JavascriptInterface
    public void SaveDeviceID(long deviceID) {
        // An ID of 0, or one already stored, changes nothing. For example, stored 7 and new 42
        // replace the account with 42; a leftover numeric account named "42" is turned into the
        // app account by getUserAccount itself, which then returns 42.
        long existingID = getUserAccount(deviceID, false);
        if (existingID == deviceID || deviceID == 0) return;
        Log.d("DWG/MainActivity", "DeviceID: " + existingID + "->" + deviceID);
        saveUserAccount(deviceID);
    }

    @Override
    protected  void onActivityResult(int requestCode,  int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DWG/MainActivity", "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
        // Passes login and share dialog results on to the Facebook callbacks registered in
        // onCreate.
        if (fbCallbackManager != null)
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @JavascriptInterface
    public void FacebookCheckLoginStatus() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A present, unexpired token is reported as connected with its token and user ID; anything
        // else is reported as status 'nope'.
        if(accessToken != null && !accessToken.isExpired()) {
            InjectJavaScriptForGlobal("API", "API.FacebookCheckLoginStatusCallback({status: 'connected', authResponse: {accessToken: '" + accessToken.getToken() + "', userID: '" + accessToken.getUserId() + "'}});");
        }
        else {
            InjectJavaScriptForGlobal("API", "API.FacebookCheckLoginStatusCallback({status: 'nope'});");
        }
    }

    @JavascriptInterface
    public void FacebookDeauthorize(boolean reload) {
        Log.d("DWG/FBDeauth", "Facebook reload: " + reload);
        // The stored device ID is cleared first, whatever the token state.
        saveUserAccount(0);
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            // Revokes the app's permissions with an asynchronous DELETE; the callback then logs
            // out either the page (reload true, after saving EXPLICIT_LOGOUT) or the native
            // Facebook session. Exceptions in the callback are only printed.
            new GraphRequest(
                    accessToken,
                    "/me/permissions?access_token=" + accessToken.getToken(),
                    null,
                    HttpMethod.DELETE,
                    new GraphRequest
                            .Callback() {
                        @Override
                        public void onCompleted(GraphResponse graphResponse) {
                            Log.d("DWG/FBDeauth", "Facebook Deauth onCompleted!");
                            // If reload parameter is truthy, logout of app as well.
                            try {
                                if(reload == true)
                                    InjectJavaScriptForGlobal("API", "SaveData(\"EXPLICIT_LOGOUT\", true); if(typeof API.Logout != 'undefined') API.Logout();");
                                else
                                    LoginManager.getInstance().logOut();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
            ).executeAsync();
        }
        else {
            // With no token there is nothing to revoke, so the same logout choice is made
            // immediately.
            if(reload == true)
                InjectJavaScriptForGlobal("API", "SaveData(\"EXPLICIT_LOGOUT\", true); if(typeof API.Logout != 'undefined') API.Logout();");
            else
                LoginManager.getInstance().logOut();
        }
    }

    @JavascriptInterface
    public void FacebookEvent(String event) {
        if(event == null)
            return;
        // "LevelUp10" is logged as the standard achieved-level event with level "10" and a value
        // of 2000; any other name is logged as a plain custom event.
        if ("LevelUp10".equals(event)) {
            Bundle bundle=new Bundle();
            bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, "10");
            fbLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, 2000d, bundle);
        }
        else {
            fbLogger.logEvent(event);
        }
    }

    @JavascriptInterface
    public void FacebookLogout() {
        Log.d("DWG/MainActivity", "FacebookLogout");
        // Clears the stored device ID to 0 before ending the native Facebook session; the page is
        // not told.
        saveUserAccount(0);
        LoginManager.getInstance().logOut();
    }

    @JavascriptInterface
    public void AttachFacebookAccount() {
        Log.d("DWG/MainActivity", "AttachFacebookAccount");
        // Asks for confirmation on the UI thread; "Login" runs LoginWithFacebook on the UI thread
        // and "Cancel" does nothing.
        this.runOnUiThread(() -> new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.myDialog))
                .setTitle("Login with Facebook")
                .setMessage("Would you like to attach this account to Facebook?")
                .setPositiveButton("Login", (dialog, whichButton) -> MainActivity.this.runOnUiThread(() -> LoginWithFacebook()))
                .setNegativeButton("Cancel", (dialog, whichButton) -> {
                })
                .show());
    }

    @JavascriptInterface
    public void LoginWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d("DWG/MainActivity", "LoginWithFacebook: " + accessToken);
        // The token is used only if neither it nor its data access has expired. Then the attach
        // command and API.Login are injected as two separate scripts. Otherwise a login flow
        // starts; its result comes back through onActivityResult to the LoginManager callback,
        // which calls this method again and this time takes the first branch.
        if (accessToken != null && !accessToken.isExpired() && !accessToken.isDataAccessExpired()) { //Existing Token good
            Log.d("DWG/MainActivity", "Logging in with Facebook...");
            InjectJavaScript("Server.Send({cmd:'account/attach/facebook', FacebookAuth:{accessToken:'" + accessToken.getToken() + "', userID: '" + accessToken.getUserId() + "'}});");
            InjectJavaScript("API.Login('" + accessToken.getToken() + "', '" + accessToken.getUserId() + "');");
        } else {
            Log.d("DWG/MainActivity", "Renewing permissions");
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    @JavascriptInterface
    public void MergeFacebookAccount() {
        Log.d("DWG/MainActivity", "MergeFacebookAccount");
        MergeFacebookAccountInternal(true);
    }

    /**
     * With a token, the merge command goes to the server through the page. Without one, a login
     * flow is started and the method calls itself once with shouldRetry false, so the recursion
     * stops after one level; the merge is sent only if a token exists at that moment.
     */
    private void MergeFacebookAccountInternal(boolean shouldRetry) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            InjectJavaScript("Server.Send({cmd: 'account/merge/facebook', FacebookAuth: { accessToken: '" + accessToken.getToken() + "' , userID: '" + accessToken.getUserId() + "' }});");
        } else if(shouldRetry) {
            LoginManager.getInstance().logInWithReadPermissions(MainAct, Arrays.asList("public_profile", "email", "user_friends"));
            MergeFacebookAccountInternal(false);
        }
    }

    @JavascriptInterface
    public void FacebookShare(String link) {
        Log.d("DWG/MainActivity", "FacebookShare: " + link);
        // Show the share dialog on the UI thread.
        mWebView.post(() -> ShareInternal(link));
    }

    private void ShareInternal(String link) {
        // Sharing requires a current access token; without one, the page is told the share failed.
        if (AccessToken.getCurrentAccessToken() != null) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .build();
            fbShareDialog.show(content);
        }
        else {
            InjectJavaScriptForGlobal("API", "if (typeof API.FacebookShareCallback != 'undefined') API.FacebookShareCallback(false);");
        }
    }


    /**
     * Copies only top-level keys, each value taken as text through getString. For example, {"a":1}
     * gives "a" → "1", and nested objects become their JSON text. A JSONException propagates to
     * the caller.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException{
        Bundle retval = new Bundle();
        Iterator<String> iterator = json.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            String value = json.getString(key);
            retval.putString(key, value);
        }
        return retval;
    }


    @JavascriptInterface
    public void ReportCustom(String eventName, String params) {
        // params must be a JSON object string; if it does not parse, the error is printed and the
        // event is not logged. A null params logs the event with no parameters.
        if (params != null) {
            Log.d("DWG/API", "ReportCustom: " + eventName + ", " + params);
            try {
                mFirebaseAnalytics.logEvent(eventName, jsonToBundle(new JSONObject(params)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("DWG/API", "ReportCustom: " + eventName);
            mFirebaseAnalytics.logEvent(eventName, null);
        }
    }

    /**
     * amount is only logged; the price comes from the item's MobilePrice scaled by 0.01, so 499
     * becomes 4.99. Missing fields fall back to the defaults shown, and the purchase event carries
     * one item bundle. If item or result is not valid JSON, nothing is logged.
     */
    @JavascriptInterface
    public void ReportPurchase(String item, String result, Double amount) {
        Log.d("DWG/API", "ReportPurchase: " + item + ", " + result + ", " + amount);
        if (item != null) {
            try {
                Bundle params;
                JSONObject itemObj = new JSONObject(item);
                double mobilePrice =  itemObj.optDouble("MobilePrice", 0.0) * 0.01;
                String mobileCom =  itemObj.optString("COM", "INVALID_ITEM_COM");
                String mobileTab =  itemObj.optString("TabName", "BUY");
                JSONObject resultObj = new JSONObject(result);

                params = new Bundle();
                params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, resultObj.optString("RequestID", "INVALID_RequestID"));
                params.putString(FirebaseAnalytics.Param.AFFILIATION, resultObj.optString("SourceCode", "Android"));
                params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                params.putDouble(FirebaseAnalytics.Param.VALUE, mobilePrice);
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, itemObj.optString("ID", "INVALID_ITEM_ID"));
                params2.putString(FirebaseAnalytics.Param.ITEM_NAME, mobileCom);
                params2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, mobileTab);
                params2.putDouble(FirebaseAnalytics.Param.PRICE, mobilePrice);
                params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{params2});
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Permissions
    private void InitializePermissionsLauncher() {
        // The permission result is only logged; a refusal changes nothing else.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        Log.d("DWG/Notifications", "Allowed");
                    } else {
                        Log.d("DWG/Notifications", "Not Allowed");
                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void RegisterForNotifications() {
        // Launches the POST_NOTIFICATIONS request through the launcher that onCreate normally
        // registered already.
        if(requestPermissionLauncher == null) InitializePermissionsLauncher();
        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    @JavascriptInterface
    public void LoadRewardedVideoAd(String placementID){
        // Loading is moved onto the UI thread, where the ad calls and map updates for these
        // placements happen.
        runOnUiThread(() -> InternalLoadRewardedVideoAd(placementID));
    }

    /**
     * A placement that is already loading is ignored. Every placement uses the single
     * google_ad_unit_id; the placement ID only keys the maps and the page callbacks.
     */
    private void InternalLoadRewardedVideoAd(String placementID){
        if(LoadingRewardedVideoAds.containsKey(placementID))
            return;

        LoadingRewardedVideoAds.put(placementID, true);
        String adUnitId = getString(R.string.google_ad_unit_id);
        if(adUnitId.isEmpty())
            return;
        Log.d("DWG/Ads", "LoadRewardedVideoAd(" + placementID + ") [" + adUnitId + "]");

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, adUnitId, adRequest,
                new RewardedAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        RewardedVideoLoadedCallback(placementID, null, loadAdError);
                    }
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        RewardedVideoLoadedCallback(placementID, rewardedAd, null);
                    }
                });
    }

    /**
     * Clears the loading marker for the placement. Any failure is reported to the page as
     * ADS_NO_FILL whatever its error code, and a stale loaded ad is dropped. On success the ad is
     * stored, its full-screen callbacks are attached and the page's Callback is called; the page
     * gets Callback a second time when the reward is earned.
     */
    private void RewardedVideoLoadedCallback(String placementID, RewardedAd ad, LoadAdError loadAdError){
        LoadingRewardedVideoAds.remove(placementID);

        if(ad == null){
            Log.d("DWG/Ads", "RewardedVideoLoadedCallback(" + placementID + ", NULL): " + loadAdError.toString());
            LoadedRewardedVideoAds.remove(placementID);
            InjectJavaScript("MobileAdProviderClass.prototype.CallbackError(\"" + placementID + "\",\"ADS_NO_FILL\");");
        } else {
            Log.d("DWG/Ads", "RewardedVideoLoadedCallback(" + placementID + ", SUCCESS)");
            LoadedRewardedVideoAds.put(placementID, ad);
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("DWG/Ads", "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("DWG/Ads", "Ad dismissed fullscreen content.");
                    // The reward handler removes the entry before dismissal normally fires, so
                    // DISMISSED is reported only when the ad closes without a reward.
                    if(LoadedRewardedVideoAds.containsKey(placementID)) {
                        InjectJavaScript("MobileAdProviderClass.prototype.CallbackError(\"" + placementID + "\",\"DISMISSED\");");
                        LoadedRewardedVideoAds.remove(placementID);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("DWG/Ads", "Ad failed to show fullscreen content.");
                    // Drop the ad so it isn't shown a second time.
                    if(LoadedRewardedVideoAds.containsKey(placementID)) {
                        InjectJavaScript("MobileAdProviderClass.prototype.CallbackError(\"" + placementID + "\",\"FAILED\");");
                        LoadedRewardedVideoAds.remove(placementID);
                    }
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("DWG/Ads", "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("DWG/Ads", "Ad showed fullscreen content.");
                }
            });
            InjectJavaScript("MobileAdProviderClass.prototype.Callback(\"" + placementID + "\");");
        }
    }

    @JavascriptInterface
    public void ShowRewardedVideoAd(String placementID){
        runOnUiThread(() -> InternalShowRewardedVideoAd(placementID));
    }

    /**
     * An unknown or already-used placement is ignored and the page gets no callback. When the
     * reward is earned, the page's Callback is called and the entry removed, which also stops the
     * later dismissal from reporting DISMISSED.
     */
    private void InternalShowRewardedVideoAd(String placementID){
        if(!LoadedRewardedVideoAds.containsKey(placementID))
            return;

        Log.d("DWG/Ads", "ShowRewardedVideoAd(" + placementID + ")");
        RewardedAd ad = LoadedRewardedVideoAds.get(placementID);
        if (ad != null) {
            ad.show(this, rewardItem -> {
                Log.d("DWG/Ads", "onUserEarnedReward");
                if(LoadedRewardedVideoAds.containsKey(placementID)) {
                    InjectJavaScript("MobileAdProviderClass.prototype.Callback(\"" + placementID + "\");");
                    LoadedRewardedVideoAds.remove(placementID);
                }
            });
        }
    }
}
