package com.ironsource.sdk.listeners;

import com.ironsource.sdk.data.SdkError;
import com.ironsource.sdk.handler.ResourceRequest;

/** Told how the request registered for a path ended. */
public interface ResponseListener {
    void onSuccess(ResourceRequest request);

    void onFailure(ResourceRequest request, SdkError error);
}
