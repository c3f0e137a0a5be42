/*
 * Receives the results of ResourceRepository's asynchronous calls: a page listing, a single
 * resource download or an upload outcome. For a page, onPageLoadStarted fires before the request
 * is enqueued, and one result call follows it.
 */
package com.pridevel.pridevel.network.resource;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.database.models.Quiz;

/**
 * Told what ResourceRepository loads and uploads. Status codes are the HTTP status, the server's
 * own code (102..107 for a link), or -1 when no reply came.
 */
public interface ResourceCallback
{
    /**
     * Called as a page request starts, with the flag and view passed to loadResourcePage.
     */
    void onPageLoadStarted(Boolean isLocal, View anchorView);

    /**
     * resource is null when code is -1 or the reply carried no body.
     */
    void onResourcesFetched(Context context, int code, DownloadedResource resource, Boolean isLocal, View anchorView);

    /**
     * quiz is null when statusCode is -1 or the reply had no body.
     */
    void onResourceLoaded(Context context, int statusCode, Quiz quiz);

    /**
     * quiz is the uploaded quiz (local id kept, slug and online id from the reply);
     * onlineResourceAddedLocation is its online id, or null.
     */
    void onResourceUploaded(Context context, int statusCode, Quiz quiz, String onlineResourceAddedLocation);
}
