/*
 * Plain data holder that carries a quiz or flashcard set between local storage, Gson serialisation
 * for the web API and the online list. It has no behaviour, so callers read and write every field
 * directly.
 */
package com.pridevel.pridevel.database.models;

import java.util.List;

/**
 * A resource as it is uploaded to and downloaded from the web API, and as the online list shows
 * it. Public fields so Gson can read and write it directly.
 */
public class Quiz {
    /** The local entry _id (as text) while a quiz is built for upload. */
    public String id;
    /** The remote id of the user who owns the resource. */
    public String userId;
    public String onlineId;
    public String title;
    public String category;
    /** 1 when the resource is a flashcard set (multiple choice allowed), 0 for a quiz. */
    public int canUseMultipleChoice;
    public String slug;
    /**
     * Filled only when questions travel with the resource; the online list uses the two fields
     * below.
     */
    public List<Question> questions;

    // What the online list shows
    public double averageScoreFromAllRatings;
    public String updatedAt;
}
