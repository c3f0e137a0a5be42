/*
 * The callback side of CourseRepository. It is told when a list load starts, and later gets either
 * a single course or a whole course list, each with a status.
 */
package com.pridevel.pridevel.network.course;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.CourseList;
import com.pridevel.pridevel.scenes.mainMenu.courses.CourseAdapter;

/**
 * Told what CourseRepository loads. statusCode is the HTTP status (200 on success), or -1 when no
 * reply came; course and result are null unless the reply carried them.
 */
public interface CourseCallback
{
    /**
     * Called as a course list load starts, with the view the caller passed to loadCourses.
     */
    void getCoursesStart(View progress);

    /**
     * holder is the one given to loadCourse, so the result can be bound to the row that requested
     * it.
     */
    void onCourseLoaded(Context context, int statusCode, Course course, CourseAdapter.CourseViewHolder holder);

    /**
     * result can be non-null even when CourseRepository.courses was not updated, for example when
     * a 2xx body has a null courses list.
     */
    void onCourseListLoaded(Context context, int statusCode, CourseList result);
}
