/*
 * Callback contract for token requests. Implementers must provide onLoginResult and
 * onRegisterResult, while onGuestTokenResult has an empty default.
 */
package com.pridevel.pridevel.network.oauth;

import android.content.Context;

/**
 * Told the outcome of AuthClient's token requests: the HTTP status, or -1 when no reply came.
 */
public interface SocialLoginListener
{
    void onLoginResult(Context context, int statusCode);

    /**
     * Only requestGuestToken reports here; a listener that never asks for one need not override
     * it.
     */
    default void onGuestTokenResult(Context context, int statusCode) {}

    /**
     * Like onLoginResult, statusCode is the HTTP status, or -1 when no reply came.
     */
    void onRegisterResult(Context context, int statusCode);
}
