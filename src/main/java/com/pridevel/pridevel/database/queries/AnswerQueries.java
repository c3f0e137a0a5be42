/*
 * Wraps a single query on answerTable that is filtered by the question id.
 */
package com.pridevel.pridevel.database.queries;

import android.database.Cursor;

import com.pridevel.pridevel.application.MainApplication;

/**
 * Reads answerTable.
 */
public class AnswerQueries {

    /**
     * The answers of one question (all answerTable columns), in the order they were added. The
     * caller closes the cursor.
     */
    public static Cursor getAnswers(int questionId) {
        // The id is bound as text, so it needs no quoting; ordering by _id ascending gives the
        // order the rows were inserted.
        return MainApplication.database.getReadableDatabase().query("answerTable", null,
                "answer_corresponding_question = ?", new String[]{String.valueOf(questionId)},
                null, null, "_id ASC");
    }
}
