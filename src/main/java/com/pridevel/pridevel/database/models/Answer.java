/*
 * A plain holder built from answerTable rows and filled with online ids after upload; its numeric
 * columns are kept as text, which QuizQueries parses back with putInt.
 */
package com.pridevel.pridevel.database.models;

/**
 * One answer of a Question, with the fields ResourceLoader fills from answerTable.
 */
public class Answer {
    /** The local answerTable _id (as text). */
    public String id;
    /**
     * QuizQueries.markAsOnline writes each of the two online ids only when it is non-null.
     */
    public String onlineId;
    public String onlineIdSecondHalf;
    /** The answer text, or the uploaded image name when type is 1. */
    public String text;
    public String secondHalf;
    public String language;
    public String secondHalfLanguage;
    /** "1" when correct, as answer_is_true_value holds it. */
    public String isTrueValue;
    /** "1" when the word is a blank, as answer_is_blank holds it. */
    public String isBlank;
    /** The answer's place in an ordering, as answer_order_number holds it. */
    public String ranking;
    /** 0 for text, 1 for an image. */
    public int type;
}
