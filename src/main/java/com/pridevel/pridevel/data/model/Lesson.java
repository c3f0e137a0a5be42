/*
 * Serializable with its blocks. The order field gives the lesson's place among its course's
 * lessons, while index and docId identify it for display and for loading.
 */
package com.pridevel.pridevel.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A lesson of a course. A course lists its lessons without blocks; loading one by docId gives its
 * blocks.
 */
public class Lesson implements Serializable
{
    /** The lesson's id, set as the row's indexTag. */
    public String index;
    public String title;
    public int order;
    /** The id the lesson is loaded by. */
    public String docId;
    public List<Block> blocks;
}
