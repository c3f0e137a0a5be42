/*
 * One Gson-mapped shape serves several replies. Any field a reply lacks keeps its Java default, so
 * a missing number reads as 0 and a missing string as null.
 */
package com.pridevel.pridevel.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the token, account and user calls: the OAuth token fields on success, the user's
 * fields when the reply names the user, and message (plus the app's own code) on failure.
 */
public class ApiErrorResponse
{
    /**
     * ApiConfig.saveToken treats a null or empty value as no session and drops the stored tokens.
     */
    @SerializedName("access_token")
    public String accessToken;

    /**
     * Copied into memory and authTable as is; it may be null, as for a guest token.
     */
    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("token_type")
    public String tokenType;

    /** Seconds the access token stays valid. */
    @SerializedName("expires_in")
    public long expiresIn;

    @SerializedName("scope")
    public String scope;

    /** The signed-in user's remote id; 0 when the reply names no user. */
    @SerializedName("user_id")
    public int userId;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("message")
    public String message;

    /** The app's own status for a refusal (e.g. 107, or 102..107 for a link); 0 when absent. */
    @SerializedName("code")
    public int code;
}
