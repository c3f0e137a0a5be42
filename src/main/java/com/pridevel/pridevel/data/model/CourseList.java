/*
 * Wraps the courses array of the list reply; each Course in it has no lessons.
 */
package com.pridevel.pridevel.data.model;

import java.util.List;

/**
 * The course list reply of the web API.
 */
public class CourseList
{
    public List<Course> courses;
}
