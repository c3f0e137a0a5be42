/*
 * Declares the token endpoints as Retrofit calls: three POSTs to oauth/token differ only in their
 * body, and the social login POST carries an Authorization header. Every reply is read as
 * ApiErrorResponse, whose accessToken AuthInterceptor returns.
 */
package com.pridevel.pridevel.network.oauth;

import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.network.auth.ClientCredentialsBody;
import com.pridevel.pridevel.network.auth.PasswordLoginBody;
import com.pridevel.pridevel.network.auth.RefreshTokenBody;
import com.pridevel.pridevel.network.auth.SocialLoginBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthApi
{
    @POST(value = "oauth/token")
    Call<ApiErrorResponse> requestGuestToken(@Body ClientCredentialsBody options);

    @POST(value = "oauth/token")
    Call<ApiErrorResponse> requestTokenByPassword(@Body PasswordLoginBody options);

    @POST(value = "oauth/token")
    Call<ApiErrorResponse> requestTokenByRefresh(@Body RefreshTokenBody options);

    /**
     * When the value given is non-null, ApiClientBase's interceptor leaves it in place instead of
     * adding the stored header.
     */
    @POST(value = "api/user/social/auth")
    Call<ApiErrorResponse> requestSocialToken(@Header(value = "Authorization") String headerValue, @Body SocialLoginBody options);
}
