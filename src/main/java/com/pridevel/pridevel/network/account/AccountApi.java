package com.pridevel.pridevel.network.account;

import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.network.auth.RegisterBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Account calls. register and resetPassword go on webRetrofit (relative to <baseUrl>), getUser on
 * apiRetrofit (relative to <baseUrl>api/v4/).
 */
public interface AccountApi
{
    // Returns the new user's tokens and user fields, or a message on failure.
    @POST("api/user/register")
    Call<ApiErrorResponse> register(@Body RegisterBody body);

    // Returns a message; sends a reset email to the address in the "email" key.
    @POST("api/user/password/reset")
    Call<ApiErrorResponse> resetPassword(@Body Map<String, String> body);

    // Returns the signed-in user's fields (user_id, name, email).
    @GET("user")
    Call<ApiErrorResponse> getUser();
}
