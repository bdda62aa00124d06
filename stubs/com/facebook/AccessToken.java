// Stand-in for the Facebook SDK (Facebook sign-in and its servers are not here): only what MainActivity calls.
// Nobody signs in here, so only a test's own call sets the current token.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;
    private final Date dataAccessExpires;

    public AccessToken(String token, String userId, Date expires, Date dataAccessExpires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        this.dataAccessExpires = dataAccessExpires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public boolean isDataAccessExpired() {
        return new Date().after(dataAccessExpires);
    }
}
