// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
