package com.pridevel.pridevel.network.billing;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Billing calls on apiRetrofit (relative to <baseUrl>api/v4/).
 */
public interface BillingApi
{
    // Returns {"verified": true|false} for the user's purchase token.
    @POST("purchases/verify")
    Call<JsonObject> verifyPurchase(@Body Map<String, String> body);
}
