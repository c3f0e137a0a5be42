/*
 * Payload for ScoreApi.syncScores. It is sent as a list and returned with remoteId filled in, and
 * id lets the reply be matched to local rows.
 */
package com.pridevel.pridevel.network.score;

/**
 * One high score of a resource as it is synced (a highScoreTable row).
 */
public class ScoreBody
{
    /** The local highScoreTable _id, echoed back by the server. */
    public long id;
    public String uuid;
    public int correct;
    public int incorrect;
    public int totalCount;
    public int value;
    /** When the score was made, in epoch milliseconds. */
    public long date;
    /** Set by the server in its reply. */
    public String remoteId;
}
