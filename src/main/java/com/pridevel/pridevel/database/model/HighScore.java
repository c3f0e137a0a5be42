/*
 * A Serializable score record whose quiz is a nested id-and-name pair rather than a full quiz
 * object. highScoreId keeps its -2 default unless the score is filled from a highScoreTable row.
 */
package com.pridevel.pridevel.database.model;

import java.io.Serializable;

/**
 * One played round of a quiz: a row of highScoreTable with its quiz's title, or a score from the
 * server.
 */
public class HighScore implements Serializable {

    /** The quiz a score belongs to. */
    public static class Quiz implements Serializable {
        public String id;
        public String name;
    }

    /** The local highScoreTable _id, or -2 when the score is not stored here. */
    public long highScoreId = -2;
    public Quiz quiz;
    public int correct;
    public int incorrect;
    public int score;
    public int totalCount;
    /** When the round was played, in epoch milliseconds. */
    public long date;
    public String uuid;
    public String remoteId;
}
