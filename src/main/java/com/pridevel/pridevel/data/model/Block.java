/*
 * Serializable, as are the Lesson and Course that hold it, so a whole course can be serialized
 * together.
 */
package com.pridevel.pridevel.data.model;

import java.io.Serializable;

/**
 * One block of a lesson's content: HTML text and/or a video, shown in order.
 */
public class Block implements Serializable
{
    public int order;
    public String htmlContent;
    public String videoUrl;
}
