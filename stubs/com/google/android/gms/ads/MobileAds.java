// Stand-in for Google Mobile Ads (no ad server is here): only what MainActivity calls.
// No ad network adapters are here: initialization reports none.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public interface InitializationStatus {
        Map<String, Object> getAdapterStatusMap();
    }

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(InitializationStatus initializationStatus);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(Collections::emptyMap);
    }
}
