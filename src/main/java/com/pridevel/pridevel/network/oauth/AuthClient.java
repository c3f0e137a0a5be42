/*
 * Sends guest, password and social token requests asynchronously and reports each outcome to a
 * SocialLoginListener as an HTTP status code, or -1 when no response arrived. Guest replies are
 * saved straight to ApiConfig. Password and social replies of 200 with a body go to an
 * AccountService, created on first use, before the listener is told. With Retrofit on Android the
 * callbacks run on the main thread.
 */
package com.pridevel.pridevel.network.oauth;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.account.AccountService;
import com.pridevel.pridevel.network.account.AuthResultListener;
import com.pridevel.pridevel.network.auth.ClientCredentialsBody;
import com.pridevel.pridevel.network.auth.PasswordLoginBody;
import com.pridevel.pridevel.network.auth.SocialLoginBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthClient extends ApiClientBase
{
    /**
     * Holds only the most recent call; each request method replaces it, so earlier calls are no
     * longer reachable from here.
     */
    private Call<ApiErrorResponse> pendingCall;
    private AccountService sessionStore;

    public AuthClient(Context context)
    {
        super(context);
    }

    public void requestGuestToken( @NonNull final Context context, final SocialLoginListener listener )
    {
        // Guest tokens go through webRetrofit, whose client has an authenticator, so a 401 here
        // makes AuthInterceptor fetch a token and retry before this callback sees a reply.
        AuthApi api = this.webRetrofit.create( AuthApi.class );
        this.pendingCall = api.requestGuestToken( new ClientCredentialsBody("") );

        this.pendingCall.enqueue( new Callback<ApiErrorResponse>() {

            @Override
            public void onResponse(@NonNull Call<ApiErrorResponse> call, @NonNull Response<ApiErrorResponse> response)
            {
                // Saved before the listener runs, whatever the status code; Retrofit gives a null
                // body for non-2xx replies.
                ApiConfig.saveToken( response.body() );

                if( listener != null )
                {
                    listener.onGuestTokenResult( context, response.code() );
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiErrorResponse> call, @NonNull Throwable t)
            {
                if( listener != null )
                {
                    listener.onGuestTokenResult( context, -1 );
                }
            }
        });
    }

    public void loginWithCredentials(
            @NonNull final Context context,
            @NonNull final PasswordLoginBody body,
            @NonNull final SocialLoginListener listener,
            @NonNull final AuthResultListener resultListener )
    {
        // authRetrofit has no authenticator, so a rejected password's 401 reaches this callback
        // instead of starting a token refresh.
        AuthApi api = this.authRetrofit.create( AuthApi.class );
        this.pendingCall = api.requestTokenByPassword( body );

        this.pendingCall.enqueue( new Callback<ApiErrorResponse>() {

            @Override
            public void onResponse( @NonNull Call<ApiErrorResponse> call, @NonNull Response<ApiErrorResponse> response)
            {
                // Only a 200 with a body starts a session; any other code, other 2xx codes
                // included, skips it, yet the listener below hears of every response.
                if( response.code() == 200 ) // HttpURLConnection.HTTP_OK
                {
                	final ApiErrorResponse result = response.body();

                	if( result != null )
                	{
		                if( AuthClient.this.sessionStore == null )
			            {
		                    AuthClient.this.sessionStore = new AccountService( context );
			            }

		                // handleLogin is invoked before onLoginResult, so the session handling
		                // starts before the listener learns the code.
		                AuthClient.this.sessionStore.handleLogin( context, result, resultListener, null );
                	}
                }

                listener.onLoginResult( context, response.code() );
            }

            @Override
            public void onFailure( @NonNull Call<ApiErrorResponse> call, @NonNull Throwable t)
            {
                listener.onLoginResult( context, -1 );
            }
        });
    }

    public void loginWithSocial(
    		@NonNull final Context context,
    		@NonNull final String service,
    		@NonNull final String token,
            @NonNull final SocialLoginListener listener,
            @NonNull final AuthResultListener resultListener
    )
    {
        AuthApi api = this.webRetrofit.create( AuthApi.class );
        SocialLoginBody postData = new SocialLoginBody( service, token );
        // The stored header is passed explicitly. Through webRetrofit's client, a 401 here is
        // handed to AuthInterceptor for a new token and a retry of this request.
        this.pendingCall = api.requestSocialToken( ApiConfig.authorizationHeader, postData );

        this.pendingCall.enqueue( new Callback<ApiErrorResponse>() {

            @Override
            public void onResponse(@NonNull Call<ApiErrorResponse> call, @NonNull Response<ApiErrorResponse> response)
            {
                if( response.code() == 200 ) // HttpURLConnection.HTTP_OK
                {
                    final ApiErrorResponse result = response.body();

                    if( result != null )
                    {
	                    if( AuthClient.this.sessionStore == null )
		                {
	                        AuthClient.this.sessionStore = new AccountService( context );
		                }

                        AuthClient.this.sessionStore.handleLogin( context, result, resultListener, null );
                    }
                }

                listener.onLoginResult( context, response.code() );
            }

            @Override
            public void onFailure(@NonNull Call<ApiErrorResponse> call, @NonNull Throwable t)
            {
                listener.onLoginResult( context, -1 );
            }
        });
    }
}
