package com.pridevel.pridevel.network.course;

import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.CourseList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Course calls on apiRetrofit (relative to <baseUrl>api/v4/). Null query values are left out.
 */
public interface CourseApi
{
    // Returns the list of courses (without their lessons).
    @GET("courses")
    Call<CourseList> getCourses(@Query("page") String page, @Query("public") Boolean isPublic, @Query("query") String query);

    // Returns one course with its lessons.
    @GET("courses/{id}")
    Call<Course> getCourse(@Path("id") String id);
}
