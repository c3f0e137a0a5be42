/*
 * Gson serialises this as the body of a client credentials grant, with a grant type that never
 * changes and a scope set by the caller.
 */
package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a guest token request (OAuth client credentials grant).
 */
public class ClientCredentialsBody
{
    /**
     * Fixed for the class, so every instance asks for the same grant.
     */
    @SerializedName("grant_type")
    public final String grantType = "client_credentials";

    @SerializedName("scope")
    public final String scope;

    public ClientCredentialsBody(String scope)
    {
        this.scope = scope;
    }
}
