/*
 * Maps quizzes between the web API's model objects and three local tables: entry for the quiz,
 * questionTable for its questions and answerTable for their answers, linked by
 * question_corresponding_quiz and answer_corresponding_question. saveQuiz writes a downloaded
 * quiz, and markAsOnline records the online ids of a quiz that was uploaded. Both run in a single
 * transaction and then notify ReloadRegistry. findByOnlineId is the shared lookup that ties a
 * remote quiz to its local row.
 */
package com.pridevel.pridevel.data.queries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.ReloadRegistry;
import com.pridevel.pridevel.database.models.Answer;
import com.pridevel.pridevel.database.models.Question;
import com.pridevel.pridevel.database.models.Quiz;

/**
 * Reads and writes quizzes: rows of the entry table with their questions and answers.
 */
public class QuizQueries {

    /**
     * Every local quiz (all entry columns), in the order they were added. The caller closes the
     * cursor.
     */
    public static Cursor getQuizzes() {
        return MainApplication.database.getReadableDatabase().query("entry", null,
                null, null, null, null, "_id ASC");
    }

    /**
     * The entry row with the given local _id (all columns); empty when there is none. The caller
     * closes the cursor.
     */
    public static Cursor getQuiz(String id) {
        // The id is bound as text; SQLite applies the integer _id column's affinity to the
        // comparison, so "5" finds row 5.
        return MainApplication.database.getReadableDatabase().query("entry", null,
                "_id = ?", new String[]{id}, null, null, null);
    }

    /**
     * The quiz_is_quiz value of the cursor's current entry row: 1 for a quiz, 0 for flashcards.
     */
    public static int getQuizType(Cursor cursor) {
        // Throws when the cursor has no quiz_is_quiz column, so the cursor must come from a query
        // over all entry columns, such as getQuiz, and must be positioned on a row.
        return cursor.getInt(cursor.getColumnIndexOrThrow("quiz_is_quiz"));
    }

    /**
     * True when a local quiz has the given online id.
     */
    public static boolean isDownloaded(String remoteId) {
        // Only the first local row with that online id is looked at; a null remote id gives false.
        return findByOnlineId(MainApplication.database.getReadableDatabase(), remoteId) != -1;
    }

    /**
     * The online id of the local quiz, or null when it has never been uploaded or downloaded.
     */
    public static String getOnlineId(String quizIndex) {
        Cursor cursor = MainApplication.database.getReadableDatabase().query("entry",
                new String[]{"quiz_online_id"}, "_id = ?", new String[]{quizIndex},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores a downloaded quiz with its questions and answers. A quiz that is already here (same
     * online id) keeps its entry row and scores, and its questions are replaced.
     */
    public static void saveQuiz(Quiz quiz, Context context) {
        SQLiteDatabase database = MainApplication.getDatabase(context).getWritableDatabase();

        ContentValues entry = new ContentValues();
        entry.put("title", quiz.title);
        entry.put("category", quiz.category);
        // A null online id stores NULL, which findByOnlineId never matches, so such a quiz is
        // always added as a new entry.
        entry.put("quiz_online_id", quiz.onlineId);
        entry.put("quiz_online_user_id", quiz.userId);
        entry.put("quiz_online_slug", quiz.slug);
        // The reverse of ResourceLoader: a resource that can use multiple choice is a flashcard set.
        entry.put("quiz_is_quiz", quiz.canUseMultipleChoice == 1 ? 0 : 1);

        // The entry row, the question deletion and every insert below commit together or not at
        // all.
        database.beginTransaction();
        try {
            // Looks the quiz up inside the transaction; when two rows share the online id, the one
            // with the lower _id is updated.
            long quizId = quiz.onlineId != null ? findByOnlineId(database, quiz.onlineId) : -1;
            if (quizId != -1) {
                database.update("entry", entry, "_id = ?", new String[]{String.valueOf(quizId)});
                // Deleting the questions also deletes their answers (ON DELETE CASCADE).
                database.delete("questionTable", "question_corresponding_quiz = ?",
                        new String[]{String.valueOf(quizId)});
            } else {
                // insertOrThrow, unlike insert, throws on failure; the exception skips
                // setTransactionSuccessful, so endTransaction rolls everything back and the reload
                // notice is never sent.
                quizId = database.insertOrThrow("entry", null, entry);
            }

            // A null list leaves the quiz with no questions, because on update the old ones were
            // already deleted above.
            if (quiz.questions != null) {
                for (Question question : quiz.questions) {
                    // Each question's new row id links its answers to it; the questions' old local
                    // ids are not reused.
                    long questionId = database.insertOrThrow("questionTable", null,
                            questionValues(question, quizId));
                    if (question.answers != null) {
                        for (Answer answer : question.answers) {
                            database.insertOrThrow("answerTable", null, answerValues(answer, questionId));
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Sent after endTransaction, so it only follows a committed write.
        ReloadRegistry.notifyListeners();
    }

    /**
     * Records that the local quiz localId is online: its online id (location, the id that
     * ResourceRepository read from the upload's Location header, or quiz.onlineId when there is
     * none), owner and slug, and the online ids of the questions and answers that quiz carries.
     */
    public static void markAsOnline(String localId, String userId, String location, String slug, Quiz quiz) {
        // Example: location "88" with quiz.onlineId "12" stores "88"; location null or "" stores
        // "12"; with no quiz and no location the column is set to NULL.
        String onlineId = quiz != null ? quiz.onlineId : null;
        if (location != null && !location.isEmpty()) {
            onlineId = location;
        }

        SQLiteDatabase database = MainApplication.database.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues entry = new ContentValues();
            entry.put("quiz_online_id", onlineId);
            entry.put("quiz_online_user_id", userId);
            entry.put("quiz_online_slug", slug);
            // An unknown localId updates nothing, and the question and answer updates that follow
            // also match nothing because they are tied to that id.
            database.update("entry", entry, "_id = ?", new String[]{localId});

            if (quiz != null && quiz.questions != null) {
                for (Question question : quiz.questions) {
                    if (question.id != null && question.onlineId != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("question_online_id", question.onlineId);
                        // The quiz condition stops a question id that belongs to another quiz from
                        // being changed.
                        database.update("questionTable", cv, "_id = ? AND question_corresponding_quiz = ?",
                                new String[]{question.id, localId});
                    }
                    // Answers are still handled when the question has no online id, as long as it
                    // has a local id to match them by.
                    if (question.id != null && question.answers != null) {
                        for (Answer answer : question.answers) {
                            if (answer.id == null) {
                                continue;
                            }
                            ContentValues cv = new ContentValues();
                            // Only non-null ids are written, so an id stored earlier is never
                            // cleared to NULL here; an answer with neither id causes no update.
                            if (answer.onlineId != null) {
                                cv.put("answer_online_id", answer.onlineId);
                            }
                            if (answer.onlineIdSecondHalf != null) {
                                cv.put("answer_online_id_second_half", answer.onlineIdSecondHalf);
                            }
                            if (cv.size() > 0) {
                                database.update("answerTable", cv, "_id = ? AND answer_corresponding_question = ?",
                                        new String[]{answer.id, question.id});
                            }
                        }
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        ReloadRegistry.notifyListeners();
    }

    /**
     * Returns the lowest matching _id, or -1 when onlineId is null or no entry row has it.
     */
    private static long findByOnlineId(SQLiteDatabase database, String onlineId) {
        if (onlineId == null) {
            return -1;
        }
        Cursor cursor = database.query("entry", new String[]{"_id"}, "quiz_online_id = ?",
                new String[]{onlineId}, null, null, "_id ASC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * The columns QuestionInputActivity saves; time is stored as whole seconds.
     */
    private static ContentValues questionValues(Question question, long quizId) {
        ContentValues cv = new ContentValues();
        cv.put("question_title", question.question);
        cv.put("question_corresponding_quiz", quizId);
        cv.put("type", question.type);
        // Example: minutes "2" and seconds "30" store 150; a null or non-numeric part counts as 0,
        // so minutes " 5" with seconds "x" store 300.
        cv.put("time", parseInt(question.durationMinutes, 0) * 60 + parseInt(question.durationSeconds, 0));
        cv.put("question_explanation", question.explanation);
        cv.put("question_lang", question.language);
        cv.put("question_online_id", question.onlineId);
        return cv;
    }

    /**
     * The columns QuestionInputActivity's save methods fill for each question type.
     */
    private static ContentValues answerValues(Answer answer, long questionId) {
        ContentValues cv = new ContentValues();
        cv.put("answer_text", answer.text);
        cv.put("answer_text_second_half", answer.secondHalf);
        // The three numeric columns go through putInt, so " 1" stores 1 and a value like "yes"
        // leaves the column out of the row.
        putInt(cv, "answer_is_true_value", answer.isTrueValue);
        putInt(cv, "answer_is_blank", answer.isBlank);
        putInt(cv, "answer_order_number", answer.ranking);
        cv.put("answer_type", answer.type);
        cv.put("answer_lang", answer.language);
        cv.put("answer_lang_second_half", answer.secondHalfLanguage);
        cv.put("answer_online_id", answer.onlineId);
        cv.put("answer_online_id_second_half", answer.onlineIdSecondHalf);
        cv.put("answer_corresponding_question", questionId);
        return cv;
    }

    /**
     * Leaves the column out when the text is not a whole number.
     */
    private static void putInt(ContentValues cv, String column, String value) {
        if (value == null) {
            return;
        }
        try {
            // Trims first, so surrounding spaces are accepted; a number beyond int range also
            // throws NumberFormatException and leaves the column out.
            cv.put(column, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
