/*
 * Starts a course-list load through a CourseRepository, passing itself as the CourseCallback that
 * receives the results.
 */
package com.pridevel.pridevel.network;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.CourseList;
import com.pridevel.pridevel.network.course.CourseCallback;
import com.pridevel.pridevel.network.course.CourseRepository;
import com.pridevel.pridevel.scenes.mainMenu.courses.CourseAdapter;

public class MainMenuHandler implements CourseCallback {
    private CourseRepository loader;

    public void load( Context context )
    {
        // The repository is built once, from the first call's context; later calls reuse it and
        // pass their own context only to loadCourses.
        if( this.loader == null )
        {
            this.loader = new CourseRepository(context);
        }

        this.loader.loadCourses( context, this, null, true, null, null );
    }

    @Override
    public void getCoursesStart( View progress )
    {

    }

    @Override
    public void onCourseLoaded( Context context, int statusCode, Course course, CourseAdapter.CourseViewHolder holder )
    {

    }

    @Override
    public void onCourseListLoaded(Context context, int statusCode, CourseList result)
    {

    }
}
