/*
 * Receives the outcomes of AccountService's requests. Each method gets the Context the request was
 * started with, and the callbacks arrive on the main thread.
 */
package com.pridevel.pridevel.network.account;

import android.content.Context;

import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.database.model.ApiResponse;

/**
 * Told the outcome of AccountService's calls: a status (the HTTP status, the server's own code such
 * as 107, or -1 when no reply came) and what the reply carried.
 */
public interface AuthResultListener
{
    /**
     * Called once per resetPassword request, with only the status; the server's message is not
     * passed on.
     */
    void onPasswordResetResult(Context context, int statusCode);

    /**
     * response.value is the signed-in player's remote id (null when sign-in failed).
     */
    void onLoginResponse(Context context, int statusCode, ApiResponse response);

    /**
     * errorResponse is the reply (tokens on success, message on failure), or null.
     */
    void onRegisterResponse(Context context, int statusCode, ApiErrorResponse errorResponse);
}
