// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }

    /** Nothing is signed here. */
    public static String getApplicationSignature(Context context) {
        return null;
    }
}
