package com.pridevel.pridevel.network.lesson;

import com.pridevel.pridevel.data.model.Lesson;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Lesson calls on apiRetrofit (relative to <baseUrl>api/v4/).
 */
public interface LessonApi
{
    // Returns one lesson with its blocks.
    @GET("lessons/{docId}")
    Call<Lesson> getLesson(@Path("docId") String docId);
}
