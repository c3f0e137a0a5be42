/*
 * Fixed projection arrays handed to queries, so each query reads only the columns its caller uses;
 * reading any further column means adding it here as well.
 */
package com.pridevel.pridevel.database;

/**
 * Column lists for queries on the tables of DatabaseHelper.
 */
public class QueryColumns {

    /**
     * Both arrays start with _id, so a cursor built from either one always carries the row id at
     * index 0.
     */
    public static class ProjectionColumns {
        /**
         * The questionTable columns that QuestionInputActivity.loadQuestion reads.
         */
        public static final String[] QUESTION_PROJECTION = {
                "_id",
                "question_title",
                "time",
                "question_explanation",
                "question_lang",
                "image_path"
        };

        /**
         * The answerTable columns that QuestionInputActivity's load methods read. _id keeps two
         * equal answers apart in the distinct query.
         */
        public static final String[] ANSWER_PROJECTION = {
                "_id",
                "answer_text",
                "answer_text_second_half",
                "answer_type",
                "answer_lang",
                "answer_lang_second_half",
                "answer_is_true_value",
                "answer_is_blank",
                "answer_order_number"
        };
    }
}
