/*
 * Checks how MessageDispatcher routes a message carrying a ResourceRequest to the listener
 * registered for its path in the public listeners map. The tests cover success, failure with its
 * code and message, one-time delivery, and a listener that re-registers or throws during its
 * callback. Messages are handled synchronously by calling handleMessage directly.
 */
package com.ironsource.sdk.handler;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.ironsource.environment.ErrorMessages;
import com.ironsource.sdk.data.SdkError;
import com.ironsource.sdk.listeners.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * Records every callback that reached a listener, in order.
     */
    private final List<String> heard = new ArrayList<>();

    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(ResourceRequest request) {
            heard.add("success " + request.getPath());
        }

        @Override
        public void onFailure(ResourceRequest request, SdkError error) {
            heard.add(error.getCode() + " " + error.getMessage());
            // Throws after recording, to show the dispatcher still removes the listener and does
            // not fail the caller.
            throw new IllegalStateException("listener failed");
        }
    };

    private void send(int what, String path) {
        // The dispatcher is the message's target, what is the result code, and the request is the
        // payload that carries the path.
        dispatcher.handleMessage(Message.obtain(dispatcher, what, new ResourceRequest(path)));
    }

    @Test
    public void successReachesTheListenerOfThatPathOnce() {
        dispatcher.listeners.put("/ads", listener);
        // A path without a listener is ignored.
        send(1015, "/other");
        send(1015, "/ads");
        // The second success finds no listener, because delivery removed it.
        send(1015, "/ads");
        assertEquals(List.of("success /ads"), heard);
    }

    @Test
    public void aListenerRegisteredDuringTheCallbackHearsTheNextResult() {
        dispatcher.listeners.put("/ads", new ResponseListener() {
            @Override
            public void onSuccess(ResourceRequest request) {
                // The old entry must be removed before this callback runs, or the new registration
                // would be removed with it.
                dispatcher.listeners.put("/ads", listener); // a retry
            }

            @Override
            public void onFailure(ResourceRequest request, SdkError error) {
            }
        });
        // For the retry to be registered, this code must reach onSuccess; the next success then
        // reaches the new listener.
        send(1016, "/ads");
        send(1015, "/ads");
        assertEquals(List.of("success /ads"), heard);
    }

    @Test
    public void failureCarriesTheCodeAndItsMessageAndAThrowingListenerFiresOnce() {
        dispatcher.listeners.put("/ads", listener);
        send(404, "/ads");
        send(404, "/ads");
        // send returns normally although onFailure throws, so the dispatcher must contain the
        // exception. The second 404 finds no listener.
        assertEquals(List.of("404 " + ErrorMessages.forCode(404)), heard);
    }
}
