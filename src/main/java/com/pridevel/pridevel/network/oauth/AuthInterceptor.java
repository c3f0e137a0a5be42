package com.pridevel.pridevel.network.oauth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.auth.ClientCredentialsBody;
import com.pridevel.pridevel.network.auth.RefreshTokenBody;

import java.io.IOException;

import javax.annotation.Nonnull;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * OkHttp calls authenticate for a 401 response and sends the returned request in its place.
 */
public class AuthInterceptor implements Authenticator {
    private static final Gson gson = new GsonBuilder().setLenient().serializeNulls().create();
    private Context context;
    /**
     * Counted per request through its earlier 401 replies, so a later expiry refreshes again. With
     * maxRetries 2, a request is retried twice and its third 401 throws.
     */
    private final int maxRetries = 2;

    public AuthInterceptor( Context context ) {
        this.context = context;
    }

    /**
     * One 401 at a time, so requests refused together don't spend the same refresh token.
     */
    @Override
    public synchronized Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
        int retryCount = 0;
        for ( Response prior = response.priorResponse(); prior != null; prior = prior.priorResponse() ) {
            retryCount++;
        }
        if ( retryCount >= this.maxRetries ) {
            throw new IOException();
        } else {
            // Token calls use a client without this authenticator, so their own 401s cannot
            // re-enter authenticate.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(ApiClientBase.buildHttpClient(context))
                    .baseUrl(ApiConfig.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(AuthInterceptor.gson))
                    .build();

            AuthApi authApi = retrofit.create(AuthApi.class);
            String refreshToken = ApiConfig.getRefreshToken();

            String apiToken;
            // With no stored refresh token, the session is reset before a guest token is fetched.
            if ( refreshToken != null ) {
                apiToken = this.fetchRefreshedToken( authApi, new RefreshTokenBody( "", refreshToken ) );
            } else {
                ConnectivityUtils.resetSession(this.context);
                apiToken = this.fetchGuestToken( authApi, new ClientCredentialsBody( "" ) );
            }

            // If the server refuses a token, apiToken is an empty string. The retried request then
            // carries an empty Bearer value, and another 401 counts toward maxRetries. A failed
            // token call throws, and the request fails with its cause.
            return response
                .request()
                .newBuilder()
                .header("AUTHORIZATION", "Bearer " + apiToken)
                .build();
        }
    }

    private String fetchRefreshedToken(@Nonnull AuthApi api, @NonNull RefreshTokenBody body) throws IOException {
        Call<ApiErrorResponse> tokenCreationCall = api.requestTokenByRefresh( body );

        // Synchronous call, made on the thread already waiting for the failed request. An
        // IOException leaves the session as it is and fails that request.
        retrofit2.Response<ApiErrorResponse> response = tokenCreationCall.execute();
        final ApiErrorResponse result = response.body();

        if (result != null) {
            ApiConfig.saveToken(result);
            return result.accessToken;
        } else {
            // A missing body resets the session.
            ConnectivityUtils.resetSession(this.context);
        }

        return "";
    }

    private String fetchGuestToken(@Nonnull AuthApi api, @NonNull ClientCredentialsBody body) throws IOException {
        Call<ApiErrorResponse> tokenCreationCall = api.requestGuestToken( body );

        retrofit2.Response<ApiErrorResponse> response = tokenCreationCall.execute();
        final ApiErrorResponse result = response.body();

        // A missing body here does not reset the session, unlike in fetchRefreshedToken.
        if (result != null) {
            ApiConfig.saveToken(result);
            return result.accessToken;
        }

        return "";
    }
}
