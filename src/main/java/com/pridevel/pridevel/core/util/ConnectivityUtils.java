/*
 * Answers network questions through ConnectivityManager and session questions through the current
 * player's row in playerTable. Signed-in status, remote id and professional access all read that
 * same row through PlayerDatabase. resetSession ends the session by clearing the tokens in
 * ApiConfig and then the row's current flag.
 */
package com.pridevel.pridevel.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.database.PlayerDatabase;

/**
 * Network state and the signed-in session.
 */
public class ConnectivityUtils {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means no network is active, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * True when a player with a remote account is signed in.
     */
    public static boolean isSignedIn(Context context) {
        // The context is not used; a remote id of 0 and the -1 fallback both count as signed out.
        return getSignedInRemoteId() > 0;
    }

    /**
     * The current player's row, see PlayerDatabase.getPlayer(). The caller closes it.
     */
    public static Cursor getUserCursor() {
        return PlayerDatabase.getPlayer();
    }

    /**
     * The signed-in player's remote id, or -1 when nobody is signed in.
     */
    public static int getSignedInRemoteId() {
        Cursor cursor = getUserCursor();
        try {
            // No current row, or a current row whose player_remote_id is null (a player without a
            // remote account), gives -1; a stored 42 gives 42.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("player_remote_id");
                if (!cursor.isNull(index)) {
                    return cursor.getInt(index);
                }
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * True when the current player has a professional account.
     */
    public static boolean hasAccess(Context context) {
        return PlayerDatabase.isProfessional(context);
    }

    /**
     * Drops the stored tokens and signs the current player out.
     */
    public static void resetSession(Context context) {
        ApiConfig.saveToken(null);

        ContentValues cv = new ContentValues();
        // Clears the flag on every current row, so afterwards getPlayer is empty,
        // getSignedInRemoteId returns -1 and hasAccess returns false.
        cv.put("player_is_current", 0);
        MainApplication.getDatabase(context).getWritableDatabase().update("playerTable", cv,
                "player_is_current = ?", new String[]{"1"});
    }
}
