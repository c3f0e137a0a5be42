// Stand-in for the Facebook SDK's AccessToken: the token of a Facebook login, and the current one.
// Only the members the app and the LoginButton stand-in call.
package com.facebook;

public final class AccessToken {

    /**
     * Memory only; the Facebook SDK also caches the current token across launches.
     */
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        if (token == null || token.isEmpty())
            throw new IllegalArgumentException("An access token needs a token");
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** The token of the last successful login, or null when nobody has logged in. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
