/*
 * Reads the high scores stored on this device through one SQL statement that joins each score to
 * its quiz entry, and maps every row into a HighScore with a nested HighScore.Quiz. It also
 * deletes a quiz's scores and then notifies UpdateRegistry listeners. loadScores builds its WHERE
 * clause from optional pieces, so the caller's whereArgs must line up with the ? marks in where;
 * an optional limit is bound last through append.
 */
package com.pridevel.pridevel.database.services;

import android.content.Context;
import android.database.Cursor;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.UpdateRegistry;
import com.pridevel.pridevel.database.model.HighScore;

import java.util.ArrayList;

/**
 * Reads and deletes the high scores stored on this device.
 */
public class OfflineScoreStore {

    /**
     * The highScoreTable rows matching where (SQL over highScoreTable's columns, with
     * whereArgs for its ? marks; null for every row), each with its quiz's title as quiz.name.
     * newestFirst orders by time played, newest first (else oldest first); onlyUnsynced keeps
     * only scores that have no remote id yet; limit caps the number of rows (null for no cap).
     */
    public static ArrayList<HighScore> loadScores(Context context, String where, String[] whereArgs,
                                                  boolean newestFirst, boolean onlyUnsynced, String limit) {
        // The LEFT JOIN keeps scores whose entry row is gone; for those, quiz_title is null.
        // "WHERE 1 = 1" lets each optional filter below be added the same way, with AND.
        StringBuilder sql = new StringBuilder(
                "SELECT h._id, h.score_number_correct, h.score_number_incorrect, h.score_timestamp,"
                        + " h.score_value, h.score_corresponding_quiz, h.score_uuid, h.score_total_count,"
                        + " h.score_remote_id, e.title AS quiz_title"
                        + " FROM highScoreTable h LEFT JOIN entry e ON h.score_corresponding_quiz = e._id"
                        + " WHERE 1 = 1");
        if (where != null && !where.isEmpty()) {
            // The parentheses stop an OR inside the caller's clause from binding to the ANDs that
            // follow it.
            sql.append(" AND (").append(where).append(")");
        }
        if (onlyUnsynced) {
            // A null remote id and empty text both count as not yet synced.
            sql.append(" AND (h.score_remote_id IS NULL OR h.score_remote_id = '')");
        }
        sql.append(" ORDER BY h.score_timestamp ").append(newestFirst ? "DESC" : "ASC");
        if (limit != null) {
            // The limit's ? is the last mark in the statement, so its value must be the last
            // argument. For example, where "h._id > ?" with {"5"} and a limit of "10" gives {"5",
            // "10"}.
            sql.append(" LIMIT ?");
            whereArgs = append(whereArgs, limit);
        }

        ArrayList<HighScore> scores = new ArrayList<>();
        // The cursor is closed in finally, even if mapping a row throws.
        Cursor cursor = MainApplication.getDatabase(context).getReadableDatabase().rawQuery(sql.toString(), whereArgs);
        try {
            while (cursor.moveToNext()) {
                HighScore score = new HighScore();
                score.highScoreId = cursor.getLong(cursor.getColumnIndex("_id"));
                score.correct = cursor.getInt(cursor.getColumnIndex("score_number_correct"));
                score.incorrect = cursor.getInt(cursor.getColumnIndex("score_number_incorrect"));
                score.date = cursor.getLong(cursor.getColumnIndex("score_timestamp"));
                score.score = cursor.getInt(cursor.getColumnIndex("score_value"));
                score.totalCount = cursor.getInt(cursor.getColumnIndex("score_total_count"));
                score.uuid = cursor.getString(cursor.getColumnIndex("score_uuid"));
                score.remoteId = cursor.getString(cursor.getColumnIndex("score_remote_id"));

                HighScore.Quiz quiz = new HighScore.Quiz();
                quiz.id = cursor.getString(cursor.getColumnIndex("score_corresponding_quiz"));
                String title = cursor.getString(cursor.getColumnIndex("quiz_title"));
                // A missing title becomes empty text, so quiz.name is never null.
                quiz.name = title != null ? title : "";
                score.quiz = quiz;

                scores.add(score);
            }
        } finally {
            cursor.close();
        }
        return scores;
    }

    /**
     * Deletes every stored score of the quiz (their question scores go with them), then tells
     * UpdateRegistry's listeners on the main thread.
     */
    public static void deleteScores(Context context, String quizIndex) {
        // The quiz id is bound, and this delete touches only highScoreTable.
        MainApplication.getDatabase(context).getWritableDatabase().delete("highScoreTable",
                "score_corresponding_quiz = ?", new String[]{quizIndex});
        // Runs after the delete returns, so listeners that reload no longer see the deleted rows.
        UpdateRegistry.notifyListenersOnMainThread(context);
    }

    /**
     * Returns a new array that is one element longer than args and has value last; a null args
     * counts as empty, and the input array is left unchanged.
     */
    private static String[] append(String[] args, String value) {
        int length = args != null ? args.length : 0;
        String[] result = new String[length + 1];
        if (args != null) {
            System.arraycopy(args, 0, result, 0, length);
        }
        result[length] = value;
        return result;
    }
}
