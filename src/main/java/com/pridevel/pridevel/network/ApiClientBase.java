/*
 * Builds three Retrofit instances over the same server and Gson setup, for subclasses to create
 * API interfaces from. apiRetrofit adds the api/v4/ path. apiRetrofit and webRetrofit use clients
 * whose AuthInterceptor is asked for new credentials when a reply is 401. authRetrofit's client
 * has no authenticator, so its 401 replies reach the caller. Every client adds an Accept header
 * and, unless a request sets its own, the stored Authorization header.
 */
package com.pridevel.pridevel.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.network.oauth.AuthInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClientBase
{
    /**
     * Lenient parsing accepts loosely formed JSON replies, and serializeNulls writes null fields
     * into request bodies instead of dropping them.
     */
    private static final Gson gson = new GsonBuilder().setLenient().serializeNulls().create();
    protected Retrofit apiRetrofit;
    protected Retrofit authRetrofit;
    protected Retrofit webRetrofit;

    public ApiClientBase(Context context)
    {
        // Each buildAuthenticatedClient call makes its own OkHttpClient and AuthInterceptor.
        this.apiRetrofit = new Retrofit.Builder()
                .baseUrl( ApiConfig.baseUrl + "api/v4/" )
                .client( ApiClientBase.buildAuthenticatedClient(context) )
                .addConverterFactory( GsonConverterFactory.create(ApiClientBase.gson) )
                .build();

        this.webRetrofit = new Retrofit.Builder()
                .baseUrl( ApiConfig.baseUrl )
                .client( ApiClientBase.buildAuthenticatedClient(context) )
                .addConverterFactory( GsonConverterFactory.create(ApiClientBase.gson) )
                .build();

        this.authRetrofit = new Retrofit.Builder()
                .baseUrl( ApiConfig.baseUrl )
                .client( ApiClientBase.buildHttpClient(context) )
                .addConverterFactory( GsonConverterFactory.create(ApiClientBase.gson) )
                .build();
    }

    private static OkHttpClient buildAuthenticatedClient(Context context)
    {
        AuthInterceptor authenticationInterceptor = new AuthInterceptor(context);
        OkHttpClient.Builder httpClient = ApiClientBase.newClientBuilder(context);
        httpClient.authenticator(authenticationInterceptor);
        return httpClient.build();
    }

    /**
     * Public so AuthInterceptor can send its token calls through a client without an
     * authenticator, which keeps a 401 on those calls from asking the authenticator again.
     */
    public static OkHttpClient buildHttpClient(Context context)
    {
        return ApiClientBase.newClientBuilder(context)
                            .build();
    }

    private static OkHttpClient.Builder newClientBuilder(Context context)
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Both timeouts are 100 seconds. The interceptor is an application interceptor, so it sees
        // only the request as the caller built it, not the retries an authenticator builds with
        // its own header.
        httpClient
                .connectTimeout(100L, TimeUnit.SECONDS)
                .readTimeout(100L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept( @NonNull Interceptor.Chain chain) throws IOException
                    {
                        Request original = chain.request();

                        Request.Builder builder = original.newBuilder()
                             .addHeader("Accept", "application/json");

                        // The stored token goes on every request that names none of its own.
                        if (ApiConfig.authorizationHeader != null && original.header("Authorization") == null)
                            builder.header("Authorization", ApiConfig.authorizationHeader);

                        Request request = builder.build();

                        return chain.proceed(request);
                    }
                });

        return httpClient;
    }
}
