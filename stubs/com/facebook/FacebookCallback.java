// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
