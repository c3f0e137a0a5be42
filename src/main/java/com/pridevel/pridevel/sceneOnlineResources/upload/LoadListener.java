/*
 * Receives the quiz title, per-question progress and the finished quiz from ResourceLoader.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload;

import com.pridevel.pridevel.database.models.Quiz;

public interface LoadListener {

    void onProgress(int current, int total);

    void onComplete(Quiz quiz, int quizId, Boolean isPublic);

    void onTitle(String title);
}
