/*
 * Reads per-question results with one SQL statement that joins each questionScoreTable row to its
 * questionTable row, and maps every row into a QuestionScore with a nested QuestionScore.Question.
 * The stored timestamp is text, so parseTimestamp turns it into a long and falls back to 0 when
 * the text is not a number.
 */
package com.pridevel.pridevel.database.services;

import android.database.Cursor;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.model.QuestionScore;

import java.util.ArrayList;

/**
 * Reads the per-question results stored on this device.
 */
public class QuestionScoreStore {

    /**
     * The questionScoreTable rows matching where (SQL over its columns, with whereArgs for its ?
     * marks; null for every row), each with its question's title as question.name, in orderBy's
     * order (null: the order they were stored).
     */
    public static ArrayList<QuestionScore> getQuestionScores(String where, String[] whereArgs, String orderBy) {
        // The LEFT JOIN keeps results whose question is gone; their title reads as null. Column
        // names must match the schema exactly, including question_score_corresponding_quesiton.
        StringBuilder sql = new StringBuilder(
                "SELECT s._id, s.question_score_result, s.question_score_timestamp, s.question_score_uuid,"
                        + " s.question_score_remote_id, s.question_score_corresponding_quesiton,"
                        + " q.question_title"
                        + " FROM questionScoreTable s LEFT JOIN questionTable q"
                        + " ON s.question_score_corresponding_quesiton = q._id");
        if (where != null && !where.isEmpty()) {
            // There is no base clause here, and where is appended without parentheses, so it must
            // be a complete condition; null or empty returns every row.
            sql.append(" WHERE ").append(where);
        }
        // orderBy is raw SQL. Columns that exist in both tables, such as _id, need the s. or q.
        // prefix.
        sql.append(" ORDER BY ").append(orderBy != null ? orderBy : "s._id ASC");

        ArrayList<QuestionScore> scores = new ArrayList<>();
        Cursor cursor = MainApplication.database.getReadableDatabase().rawQuery(sql.toString(), whereArgs);
        try {
            while (cursor.moveToNext()) {
                QuestionScore score = new QuestionScore();
                score.id = cursor.getLong(cursor.getColumnIndex("_id"));
                score.score = cursor.getInt(cursor.getColumnIndex("question_score_result"));
                // The column holds text, not an integer, so it goes through parseTimestamp instead
                // of getLong.
                score.date = parseTimestamp(cursor.getString(cursor.getColumnIndex("question_score_timestamp")));
                score.uuid = cursor.getString(cursor.getColumnIndex("question_score_uuid"));
                score.remoteId = cursor.getString(cursor.getColumnIndex("question_score_remote_id"));

                QuestionScore.Question question = new QuestionScore.Question();
                question.id = cursor.getString(cursor.getColumnIndex("question_score_corresponding_quesiton"));
                String title = cursor.getString(cursor.getColumnIndex("question_title"));
                // A missing title becomes empty text, so question.name is never null.
                question.name = title != null ? title : "";
                score.question = question;

                scores.add(score);
            }
        } finally {
            cursor.close();
        }
        return scores;
    }

    /**
     * question_score_timestamp is a TEXT column holding epoch milliseconds; anything else reads
     * as 0.
     */
    private static long parseTimestamp(String text) {
        // A null column value reads as 0 rather than throwing.
        if (text == null) {
            return 0;
        }
        try {
            // trim lets surrounding spaces through, so " 1500 " reads as 1500; text such as "12.5"
            // or "abc" throws here and reads as 0.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
