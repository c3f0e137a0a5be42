/*
 * A Serializable per-question result whose question is a nested id-and-title pair; uuid and
 * remoteId are kept as text alongside the local long id.
 */
package com.pridevel.pridevel.database.model;

import java.io.Serializable;

/**
 * The result of one question in a played round: a row of questionScoreTable with its question's
 * title.
 */
public class QuestionScore implements Serializable {

    /** The question a result belongs to. */
    public static class Question implements Serializable {
        public String id;
        public String name;
    }

    public long id;
    public Question question;
    /** 1 when answered correctly, 0 otherwise. */
    public int score;
    /** When the question was answered, in epoch milliseconds. */
    public long date;
    public String uuid;
    public String remoteId;
}
