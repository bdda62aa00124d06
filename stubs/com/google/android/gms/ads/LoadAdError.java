// Stand-in for Google Mobile Ads (no ad server is here): only what MainActivity calls.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
