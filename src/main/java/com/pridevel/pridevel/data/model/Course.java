/*
 * Serializable together with its Lesson and Block objects; only a course loaded on its own carries
 * lessons.
 */
package com.pridevel.pridevel.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A course from the web API. The course list leaves lessons empty; a single course holds them.
 */
public class Course implements Serializable
{
    /** The remote id; in the languages variant it names the course's language (e.g. "fr"). */
    public String id;
    public String title;
    /** The icon's URL. */
    public String icon;
    public List<Lesson> lessons;
}
