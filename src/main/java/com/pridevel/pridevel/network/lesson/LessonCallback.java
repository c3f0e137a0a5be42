/*
 * The callback side of LessonRepository, told the outcome of a single lesson load.
 */
package com.pridevel.pridevel.network.lesson;

import android.content.Context;

import com.pridevel.pridevel.data.model.Lesson;
import com.pridevel.pridevel.scenes.lessons.detail.LessonAdapter;

/**
 * Told what LessonRepository loads. statusCode is the HTTP status (200 on success), or -1 when no
 * reply came; lesson is null unless the reply carried it.
 */
public interface LessonCallback
{
    /**
     * holder is the one given to loadLesson, so the lesson can be bound to the view that requested
     * it.
     */
    void onLessonLoaded(Context context, int statusCode, Lesson lesson, LessonAdapter.DetailedLessonViewHolder holder);
}
