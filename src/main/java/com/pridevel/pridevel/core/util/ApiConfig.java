/*
 * Keeps the API base address and the current session's tokens, with the tokens held both in static
 * fields and in authTable. The tokens are read from authTable lazily, once the database helper
 * exists, and saveToken replaces both copies together. Every token field goes through synchronized
 * methods except authorizationHeader, which is volatile and read directly.
 */
package com.pridevel.pridevel.core.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.models.ApiErrorResponse;

/**
 * Where the web API is and the session's tokens. The tokens are kept here and in authTable, so a
 * session outlives a restart.
 */
public class ApiConfig
{
    /**
     * Points the app at the server: the System property learningapp.baseUrl, ending in "/".
     */
    public static String baseUrl = System.getProperty("learningapp.baseUrl", "https://learningapp.example/");

    /**
     * "Bearer <access token>", or null while no token is stored.
     */
    public static volatile String authorizationHeader;

    /**
     * Held only in memory; getRefreshToken loads it first, so after a restart it still returns the
     * stored value.
     */
    private static String refreshToken;
    /**
     * Becomes true once authTable has been read or saveToken has run. It stays false while the
     * database helper does not exist, so a later getRefreshToken tries again.
     */
    private static boolean loaded = false;

    static
    {
        // If the class is first used before MainApplication has made the helper, this does nothing
        // and loading waits for getRefreshToken.
        ApiConfig.load();
    }

    /**
     * Stores the reply's tokens in place of the old ones; null, or a reply without an access
     * token, drops the stored tokens.
     */
    public static synchronized void saveToken(ApiErrorResponse reply)
    {
        boolean hasToken = reply != null && reply.accessToken != null && !reply.accessToken.isEmpty();

        ApiConfig.authorizationHeader = hasToken ? "Bearer " + reply.accessToken : null;
        ApiConfig.refreshToken = hasToken ? reply.refreshToken : null;
        // Marks the state as loaded so a later load cannot overwrite these fresh tokens with older
        // table rows.
        ApiConfig.loaded = true;

        if (MainApplication.database != null)
        {
            SQLiteDatabase db = MainApplication.database.getWritableDatabase();
            // Every row is deleted first, so authTable holds at most one token row; a null reply
            // simply leaves it empty.
            db.delete("authTable", null, null);

            if (hasToken)
            {
                ContentValues values = new ContentValues();
                values.put("auth_access_token", reply.accessToken);
                values.put("auth_refresh_token", reply.refreshToken);
                values.put("auth_expires_in", reply.expiresIn);
                values.put("auth_scope_token", reply.scope);
                values.put("auth_token_type", reply.tokenType);
                db.insert("authTable", null, values);
            }
        }
    }

    /**
     * The stored refresh token, or null (a guest token has none).
     */
    public static synchronized String getRefreshToken()
    {
        ApiConfig.load();
        return ApiConfig.refreshToken;
    }

    /**
     * Reads the stored tokens from authTable once the database exists.
     */
    private static synchronized void load()
    {
        if (ApiConfig.loaded || MainApplication.database == null)
        {
            return;
        }

        ApiConfig.loaded = true;
        Cursor cursor = MainApplication.database.getReadableDatabase().query("authTable",
                new String[]{"auth_access_token", "auth_refresh_token"}, null, null, null, null, "_id DESC", "1");

        if (cursor.moveToFirst() && cursor.getString(0) != null)
        {
            ApiConfig.authorizationHeader = "Bearer " + cursor.getString(0);
            ApiConfig.refreshToken = cursor.getString(1);
        }

        cursor.close();
    }
}
