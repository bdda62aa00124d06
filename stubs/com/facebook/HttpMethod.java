// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
