/*
 * Gson serialises this as the body of a password grant, which carries the user's email and
 * password.
 */
package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an email and password token request (OAuth password grant).
 */
public class PasswordLoginBody
{
    @SerializedName("grant_type")
    public final String grantType = "password";

    /**
     * The email is sent under the key "username", because that is the name the password grant
     * uses.
     */
    @SerializedName("username")
    public final String username;

    @SerializedName("password")
    public final String password;

    /**
     * The scope is always sent as empty text.
     */
    @SerializedName("scope")
    public final String scope = "";

    public PasswordLoginBody(String email, String password)
    {
        this.username = email;
        this.password = password;
    }
}
