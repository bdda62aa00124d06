package com.ironsource.sdk.handler;

import android.os.Handler;
import android.os.Message;

import com.ironsource.environment.ErrorMessages;
import com.ironsource.sdk.data.SdkError;
import com.ironsource.sdk.listeners.ResponseListener;

import java.util.concurrent.ConcurrentHashMap;

public final class MessageDispatcher extends Handler {
    
    public final ConcurrentHashMap<String, ResponseListener> listeners = new ConcurrentHashMap<>();

    @Override
    public final void handleMessage(Message message) {
        try {
            // If obj is not a ResourceRequest, the cast throws, the catch below swallows it, and
            // the message is dropped.
            ResourceRequest request = (ResourceRequest)message.obj;
            String path = request.getPath();
            // Removal before the callback makes each listener fire once per path, whatever the callback does.
            ResponseListener listener = this.listeners.remove(path);
            if(listener == null) return;
            switch(message.what) {
                // 1015 and 1016 report a successful request; any other code is an error
                case 1015:
                case 1016:
                    listener.onSuccess(request);
                    break;
                default:
                    // The message code doubles as the error code.
                    SdkError error = new SdkError(message.what, ErrorMessages.forCode(message.what));
                    listener.onFailure(request, error);
                    break;
            }
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }
}
