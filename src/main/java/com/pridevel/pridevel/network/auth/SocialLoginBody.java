/*
 * Gson serialises this as a social login body that pairs a service name with that service's token.
 */
package com.pridevel.pridevel.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a social login: the service name ("facebook" or "google") and that service's token.
 */
public class SocialLoginBody
{
    /**
     * The text the server uses to pick the service, such as "facebook" or "google".
     */
    @SerializedName("service")
    public final String service;

    @SerializedName("token")
    public final String token;

    public SocialLoginBody(String service, String token)
    {
        this.service = service;
        this.token = token;
    }
}
