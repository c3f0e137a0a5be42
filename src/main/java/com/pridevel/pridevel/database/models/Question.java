/*
 * A plain holder built from a questionTable row, holding its answers, with the duration kept as
 * two text parts.
 */
package com.pridevel.pridevel.database.models;

import java.util.List;

/**
 * One question of a Quiz, with the fields ResourceLoader fills from questionTable.
 */
public class Question {
    /** The local questionTable _id (as text). */
    public String id;
    public String onlineId;
    public String question;
    public String type;
    public String language;
    public String explanation;
    /** The name the question's image was uploaded under, or null when it has none. */
    public String questionImageName;
    /**
     * QuizQueries turns "2" and "30" into 150 stored seconds.
     */
    public String durationMinutes;
    public String durationSeconds;
    public List<Answer> answers;
}
