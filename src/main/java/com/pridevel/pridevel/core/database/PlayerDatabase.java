/*
 * Every query selects rows flagged player_is_current = 1, newest _id first with a limit of one, so
 * when several rows carry the flag the most recently inserted one counts as the current player.
 */
package com.pridevel.pridevel.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pridevel.pridevel.application.MainApplication;

/**
 * Reads and changes the current player: the playerTable row with player_is_current = 1.
 */
public class PlayerDatabase {

    /**
     * A cursor over the current player's row (all playerTable columns); empty when nobody is
     * signed in. The caller closes it.
     */
    public static Cursor getPlayer() {
        // Uses MainApplication.database directly, so the helper must already have been made by
        // onCreate or getDatabase.
        return MainApplication.database.getReadableDatabase().query("playerTable", null,
                "player_is_current = ?", new String[]{"1"}, null, null, "_id DESC", "1");
    }

    /**
     * True when the current player has a professional account.
     */
    public static boolean isProfessional(Context context) {
        Cursor cursor = MainApplication.getDatabase(context).getReadableDatabase().query("playerTable",
                new String[]{"player_professional_account"},
                "player_is_current = ?", new String[]{"1"}, null, null, "_id DESC", "1");
        try {
            // No current player gives false, and any stored value other than 1 also gives false.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks the player with the given local _id as having, or not having, a professional account.
     */
    public static void setProfessional(Context context, String localId, boolean professional) {
        ContentValues cv = new ContentValues();
        cv.put("player_professional_account", professional ? 1 : 0);
        // Matches by _id, not by the current flag, so any player row can be changed; an unknown id
        // updates nothing.
        MainApplication.getDatabase(context).getWritableDatabase().update("playerTable", cv,
                "_id = ?", new String[]{localId});
    }
}
