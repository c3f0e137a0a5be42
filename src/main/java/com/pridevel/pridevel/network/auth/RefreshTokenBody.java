/*
 * Gson serialises this as the body of a refresh grant, which swaps a stored refresh token for new
 * tokens under the given scope.
 */
package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a token refresh request (OAuth refresh token grant).
 */
public class RefreshTokenBody
{
    @SerializedName("grant_type")
    public final String grantType = "refresh_token";

    @SerializedName("scope")
    public final String scope;

    /**
     * Sent under the key "refresh_token", the name the grant expects.
     */
    @SerializedName("refresh_token")
    public final String refreshToken;

    public RefreshTokenBody(String scope, String refreshToken)
    {
        this.scope = scope;
        this.refreshToken = refreshToken;
    }
}
