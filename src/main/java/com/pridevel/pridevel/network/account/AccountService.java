/*
 * Manages the account side of the web API: registration, password reset, and turning a token reply
 * into a stored, signed-in player. register hands a successful reply to handleLogin, which saves
 * the tokens and then either stores the user at once or first fetches it with getUser. Every
 * sign-in outcome goes through finishLogin, which tells the listener and then the SyncRegistry
 * listeners. storePlayer keeps exactly one playerTable row marked current, inside one transaction.
 */
package com.pridevel.pridevel.network.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.SyncRegistry;
import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.database.model.ApiResponse;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.ApiStatus;
import com.pridevel.pridevel.network.auth.RegisterBody;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration, password reset, and storing a signed-in session. Replies arrive on the main
 * thread.
 */
public class AccountService extends ApiClientBase
{
    public AccountService(Context context)
    {
        super(context);
    }

    /**
     * Stores the reply's tokens and its user as the current player, then tells the listener and
     * the SyncRegistry listeners. When the reply names no user, the user is asked for first.
     * registration (may be null) supplies the name and email the reply leaves out.
     */
    public void handleLogin(final Context context, ApiErrorResponse reply, final AuthResultListener listener, final RegisterBody registration)
    {
        // Tokens are saved before anything else; the failure branches below clear them again with
        // saveToken(null).
        ApiConfig.saveToken(reply);

        // A positive userId means the reply already names the user, so no extra request is made
        // and 200 is reported.
        if (reply.userId > 0)
        {
            this.storePlayer(context, reply, registration);
            this.finishLogin(context, 200, String.valueOf(reply.userId), listener);
            return;
        }

        // Asynchronous: handleLogin returns before the user arrives, and the listener hears the
        // outcome later on the main thread.
        this.apiRetrofit.create(AccountApi.class).getUser().enqueue(new Callback<ApiErrorResponse>() {

            @Override
            public void onResponse(@NonNull Call<ApiErrorResponse> call, @NonNull Response<ApiErrorResponse> response)
            {
                ApiErrorResponse user = response.body();

                // A 2xx reply with an empty body or a non-positive userId counts as no user.
                if (response.isSuccessful() && user != null && user.userId > 0)
                {
                    AccountService.this.storePlayer(context, user, registration);
                    AccountService.this.finishLogin(context, response.code(), String.valueOf(user.userId), listener);
                }
                else
                {
                    // Without a user the session is not kept.
                    int code = ApiStatus.codeOf(response);
                    ApiConfig.saveToken(null);
                    // A successful reply without a usable user is reported as 404, so the listener
                    // can tell it apart from a real success; an error reply keeps its HTTP status
                    // or server code.
                    AccountService.this.finishLogin(context, response.isSuccessful() ? 404 : code, null, listener);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiErrorResponse> call, @NonNull Throwable t)
            {
                ApiConfig.saveToken(null);
                // -1 means no reply arrived, for example because of a network error.
                AccountService.this.finishLogin(context, -1, null, listener);
            }
        });
    }

    /**
     * Sends the registration to baseUrl. A reply with tokens signs the new user in (handleLogin)
     * before the listener hears onRegisterResponse.
     */
    public void register(final Context context, String baseUrl, final RegisterBody body, final AuthResultListener listener)
    {
        // Builds a separate Retrofit from webRetrofit with baseUrl swapped in, so
        // "api/user/register" resolves against the given URL.
        AccountApi api = this.webRetrofit.newBuilder().baseUrl(baseUrl).build().create(AccountApi.class);

        api.register(body).enqueue(new Callback<ApiErrorResponse>() {

            @Override
            public void onResponse(@NonNull Call<ApiErrorResponse> call, @NonNull Response<ApiErrorResponse> response)
            {
                // The error body is parsed only once here, and the same object is passed to codeOf
                // below so it is not read a second time.
                ApiErrorResponse reply = response.isSuccessful() ? response.body() : ApiStatus.errorOf(response);

                // Only a 2xx reply that carries an access token signs in. If it names a userId,
                // onLoginResponse fires before onRegisterResponse; otherwise getUser runs and
                // onLoginResponse comes later.
                if (response.isSuccessful() && reply != null && reply.accessToken != null)
                {
                    AccountService.this.handleLogin(context, reply, listener, body);
                }

                // On success codeOf is given null and returns the HTTP status; on an error, a
                // positive code in the parsed body takes the place of the HTTP status.
                listener.onRegisterResponse(context, ApiStatus.codeOf(response, response.isSuccessful() ? null : reply), reply);
            }

            @Override
            public void onFailure(@NonNull Call<ApiErrorResponse> call, @NonNull Throwable t)
            {
                listener.onRegisterResponse(context, -1, null);
            }
        });
    }

    /**
     * Asks the server to email a reset link. The listener hears 200, 107 (no such account), another
     * status, or -1 (no reply).
     */
    public void resetPassword(final Context context, final AuthResultListener listener, String email)
    {
        // The server reads the address from the "email" key.
        Map<String, String> body = new HashMap<>();
        body.put("email", email);

        this.webRetrofit.create(AccountApi.class).resetPassword(body).enqueue(new Callback<ApiErrorResponse>() {

            @Override
            public void onResponse(@NonNull Call<ApiErrorResponse> call, @NonNull Response<ApiErrorResponse> response)
            {
                // No message is passed on, only the status, which is taken from the error body's
                // code when it has one.
                listener.onPasswordResetResult(context, ApiStatus.codeOf(response));
            }

            @Override
            public void onFailure(@NonNull Call<ApiErrorResponse> call, @NonNull Throwable t)
            {
                listener.onPasswordResetResult(context, -1);
            }
        });
    }

    /**
     * Makes the user's playerTable row (found by remote id, or new) the only current one.
     */
    private void storePlayer(Context context, ApiErrorResponse user, RegisterBody registration)
    {
        String name = user.name;
        String email = user.email;

        if (registration != null)
        {
            // Server values take precedence; the registration fills in only the fields the server
            // left null.
            name = (name != null) ? name : registration.username;
            email = (email != null) ? email : registration.email;
        }

        SQLiteDatabase db = MainApplication.getDatabase(context).getWritableDatabase();
        // Demoting the old player and storing the new one commit together, so if any step throws,
        // neither change is kept.
        db.beginTransaction();

        try
        {
            ContentValues notCurrent = new ContentValues();
            notCurrent.put("player_is_current", 0);
            // Every player currently marked current is demoted first, so exactly one stays current
            // afterwards.
            db.update("playerTable", notCurrent, "player_is_current = ?", new String[]{"1"});

            ContentValues values = new ContentValues();
            values.put("player_name", name);
            values.put("player_email", email);
            values.put("player_remote_id", user.userId);
            values.put("player_online", 1);
            values.put("player_is_current", 1);

            // The update finds the player by remote id, and the insert runs only when no row
            // matched, so a returning user keeps a single row.
            int updated = db.update("playerTable", values, "player_remote_id = ?", new String[]{String.valueOf(user.userId)});

            if (updated == 0)
            {
                db.insert("playerTable", null, values);
            }

            // Without this call, endTransaction rolls back every change above.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * remoteId is null when no player could be stored.
     */
    private void finishLogin(Context context, int statusCode, String remoteId, AuthResultListener listener)
    {
        // The listener is optional, but the SyncRegistry listeners are told on every outcome,
        // including failures.
        if (listener != null)
        {
            ApiResponse response = new ApiResponse();
            response.value = remoteId;
            listener.onLoginResponse(context, statusCode, response);
        }

        SyncRegistry.notifyListenersOnMainThread(context);
    }
}
