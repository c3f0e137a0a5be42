/*
 * Fetches courses through CourseApi on apiRetrofit. A list load calls getCoursesStart, enqueues
 * the request, and on success stores the list in the static courses field and tells
 * RefreshRegistry before the callback. A single-course load only passes the reply through. The
 * static field is shared by every instance and holds the most recent successful list.
 */
package com.pridevel.pridevel.network.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.pridevel.pridevel.core.events.RefreshRegistry;
import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.CourseList;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.ApiStatus;
import com.pridevel.pridevel.scenes.mainMenu.courses.CourseAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads courses from the web API. Replies arrive on the main thread.
 */
public class CourseRepository extends ApiClientBase
{
    /**
     * The last course list loaded, or null before one has loaded.
     */
    public static List<Course> courses;

    /**
     * Uses the Retrofit instances that ApiClientBase sets up from the context.
     */
    public CourseRepository(Context context)
    {
        super(context);
    }

    /**
     * Loads the course list (page, isPublic and query may be null to leave them out), keeps it in
     * courses and tells RefreshRegistry, then the callback.
     */
    public void loadCourses(final Context context, final CourseCallback callback, String page, Boolean isPublic, String query, View progress)
    {
        // Runs synchronously, before the request is enqueued, on the caller's thread.
        callback.getCoursesStart(progress);

        this.apiRetrofit.create(CourseApi.class).getCourses(page, isPublic, query).enqueue(new Callback<CourseList>() {

            @Override
            public void onResponse(@NonNull Call<CourseList> call, @NonNull Response<CourseList> response)
            {
                CourseList result = response.body();

                // Only a 2xx reply with a non-null list replaces courses; every other outcome
                // keeps the previous list.
                if (response.isSuccessful() && result != null && result.courses != null)
                {
                    CourseRepository.courses = result.courses;
                    // RefreshRegistry listeners are told before the callback, so they already see
                    // the new list.
                    RefreshRegistry.notifyListeners();
                }

                // Called for every reply; for an error reply Retrofit gives a null body, so result
                // is null and the status comes from ApiStatus.codeOf.
                callback.onCourseListLoaded(context, ApiStatus.codeOf(response), result);
            }

            @Override
            public void onFailure(@NonNull Call<CourseList> call, @NonNull Throwable t)
            {
                // -1 with no result when no reply arrived.
                callback.onCourseListLoaded(context, -1, null);
            }
        });
    }

    /**
     * Loads one course with its lessons; holder is handed back to the callback as it came.
     */
    public void loadCourse(String id, final Context context, final CourseCallback callback, final CourseAdapter.CourseViewHolder holder)
    {
        // The id becomes a path segment of "courses/{id}".
        this.apiRetrofit.create(CourseApi.class).getCourse(id).enqueue(new Callback<Course>() {

            @Override
            public void onResponse(@NonNull Call<Course> call, @NonNull Response<Course> response)
            {
                // The body is passed on whatever the status, and is null for error replies.
                callback.onCourseLoaded(context, ApiStatus.codeOf(response), response.body(), holder);
            }

            @Override
            public void onFailure(@NonNull Call<Course> call, @NonNull Throwable t)
            {
                // -1 when no reply arrived; the holder is still handed back.
                callback.onCourseLoaded(context, -1, null, holder);
            }
        });
    }
}
