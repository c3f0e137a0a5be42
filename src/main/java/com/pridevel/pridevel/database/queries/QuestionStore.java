/*
 * Wraps a single query on questionTable that is filtered by quiz id, with an ordering the caller
 * can choose.
 */
package com.pridevel.pridevel.database.queries;

import android.database.Cursor;

import com.pridevel.pridevel.application.MainApplication;

/**
 * Reads questionTable.
 */
public class QuestionStore {

    /**
     * The questions of one quiz (all questionTable columns), in the given order, or in the order
     * they were added when orderBy is null. The caller closes the cursor.
     */
    public static Cursor getQuestions(String quizId, String orderBy) {
        // The quiz id is bound as an argument, but orderBy is pasted into the SQL as written, so
        // it must be a valid ORDER BY expression such as "_id DESC".
        return MainApplication.database.getReadableDatabase().query("questionTable", null,
                "question_corresponding_quiz = ?", new String[]{quizId}, null, null,
                orderBy != null ? orderBy : "_id ASC");
    }
}
