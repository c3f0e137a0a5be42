/*
 * Fetches a single lesson through LessonApi on apiRetrofit and passes the reply straight to a
 * LessonCallback, reducing it to a status, the parsed lesson and the caller's holder. Nothing is
 * cached here, unlike CourseRepository.
 */
package com.pridevel.pridevel.network.lesson;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.data.model.Lesson;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.ApiStatus;
import com.pridevel.pridevel.scenes.lessons.detail.LessonAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads lessons from the web API. Replies arrive on the main thread.
 */
public class LessonRepository extends ApiClientBase
{
    public LessonRepository(Context context)
    {
        super(context);
    }

    /**
     * Loads one lesson with its blocks; holder is handed back to the callback as it came.
     */
    public void loadLesson(String docId, final Context context, final LessonCallback callback, final LessonAdapter.DetailedLessonViewHolder holder)
    {
        // Asynchronous: loadLesson returns at once, and the callback runs later on the main
        // thread.
        this.apiRetrofit.create(LessonApi.class).getLesson(docId).enqueue(new Callback<Lesson>() {

            @Override
            public void onResponse(@NonNull Call<Lesson> call, @NonNull Response<Lesson> response)
            {
                // The status is the server's code when the error body has one, otherwise the HTTP
                // status; the lesson is null for error replies.
                callback.onLessonLoaded(context, ApiStatus.codeOf(response), response.body(), holder);
            }

            @Override
            public void onFailure(@NonNull Call<Lesson> call, @NonNull Throwable t)
            {
                // -1 with a null lesson when no reply arrived; the holder is still handed back.
                callback.onLessonLoaded(context, -1, null, holder);
            }
        });
    }
}
