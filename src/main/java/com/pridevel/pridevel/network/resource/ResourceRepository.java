/*
 * Wraps ResourceApi calls built on the inherited apiRetrofit and turns each reply into one
 * ResourceCallback call. The status comes from ApiStatus.codeOf, or is -1 when the request failed
 * without a reply. Listing and downloads pass the body straight through. uploadResource chooses
 * between create and update and copies the server's ids back onto the caller's Quiz before
 * reporting. Each method creates a service proxy and enqueues, so it returns before any reply.
 */
package com.pridevel.pridevel.network.resource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.database.models.Question;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.ApiStatus;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists, downloads and uploads resources (quizzes and flashcard sets) and their images. Replies
 * arrive on the main thread.
 */
public class ResourceRepository extends ApiClientBase
{
    /**
     * The Context goes to ApiClientBase, whose apiRetrofit every method here uses.
     */
    public ResourceRepository(Context context)
    {
        super(context);
    }

    /**
     * Loads one page (page and query may be null to leave them out); isLocal and anchor are handed
     * back to the callback.
     */
    public void loadResourcePage(final Context context, final ResourceCallback callback, String page, final Boolean isLocal, String query, final View anchor)
    {
        // Called synchronously before enqueue, so it always precedes onResourcesFetched for the
        // same request.
        callback.onPageLoadStarted(isLocal, anchor);

        this.apiRetrofit.create(ResourceApi.class).getResources(page, isLocal, query).enqueue(new Callback<DownloadedResource>() {

            @Override
            public void onResponse(@NonNull Call<DownloadedResource> call, @NonNull Response<DownloadedResource> response)
            {
                // A non-2xx reply also lands here, with body() null and its status passed on. Only
                // a request with no usable reply goes to onFailure.
                callback.onResourcesFetched(context, ApiStatus.codeOf(response), response.body(), isLocal, anchor);
            }

            @Override
            public void onFailure(@NonNull Call<DownloadedResource> call, @NonNull Throwable t)
            {
                // -1 marks a request that got no reply, such as a network error, a timeout or a
                // body Retrofit could not convert.
                callback.onResourcesFetched(context, -1, null, isLocal, anchor);
            }
        });
    }

    /**
     * Downloads one resource with its questions by its online id.
     */
    public void fetchResource(Context context, String id, ResourceCallback callback)
    {
        // The result goes to onResourceLoaded through the shared loadedCallback.
        this.apiRetrofit.create(ResourceApi.class).getResource(id).enqueue(ResourceRepository.loadedCallback(context, callback));
    }

    /**
     * Downloads the resource a shareable link names; refusals report the server's code (102..107).
     */
    public void fetchLinkedResource(Context context, String linkId, ResourceCallback callback)
    {
        // Same path as fetchResource; only the endpoint differs.
        this.apiRetrofit.create(ResourceApi.class).getLinkedResource(linkId).enqueue(ResourceRepository.loadedCallback(context, callback));
    }

    /**
     * Uploads the quiz as a new resource, or over its online copy when it has an online id.
     */
    public void uploadResource(final Context context, final Quiz quiz, Boolean isPublic, final ResourceCallback callback)
    {
        // ResourceLoader hands on null when building the quiz failed: nothing is sent (status 0).
        if (quiz == null)
        {
            callback.onResourceUploaded(context, 0, null, null);
            return;
        }

        ResourceApi api = this.apiRetrofit.create(ResourceApi.class);
        // An empty online id counts as never uploaded, so such a quiz is created rather than
        // updated.
        boolean isOnline = quiz.onlineId != null && !quiz.onlineId.isEmpty();
        // Both calls return the stored resource, so one callback handles create and update alike.
        Call<Quiz> call = isOnline ? api.updateResource(quiz.onlineId, quiz, isPublic) : api.createResource(quiz, isPublic);

        call.enqueue(new Callback<Quiz>() {

            @Override
            public void onResponse(@NonNull Call<Quiz> call, @NonNull Response<Quiz> response)
            {
                // May be null on a non-2xx reply. The quiz is then reported unchanged with a null
                // location.
                Quiz stored = response.body();
                String location = null;

                // Ids are copied back only on success; a refused upload leaves quiz as it was.
                if (response.isSuccessful())
                {
                    // The Location header names the resource; its last segment is the online id.
                    String header = response.headers().get("Location");

                    if (header != null && !header.isEmpty())
                    {
                        // Example: a header of "resources/42" yields "42". A header with no slash
                        // is taken whole, because lastIndexOf returns -1 and substring then starts
                        // at 0.
                        location = header.substring(header.lastIndexOf('/') + 1);
                    }
                    else if (stored != null)
                    {
                        // Without the header, the reply body's onlineId is used.
                        location = stored.onlineId;
                    }
                    else
                    {
                        // For an update this keeps the existing id. For a create with neither
                        // header nor body it is null, so the quiz still counts as not online next
                        // time.
                        location = quiz.onlineId;
                    }

                    if (stored != null)
                    {
                        // Server values replace local ones only when present; a null slug or
                        // userId in the reply keeps the local value.
                        quiz.slug = (stored.slug != null) ? stored.slug : quiz.slug;
                        quiz.userId = (stored.userId != null) ? stored.userId : quiz.userId;

                        // The reply's questions and answers come in the order they were sent and
                        // carry their online ids, which markAsOnline then stores.
                        for (int i = 0; stored.questions != null && i < stored.questions.size() && i < quiz.questions.size(); i++)
                        {
                            // Questions are matched by position, and the loop stops at the shorter
                            // list, so extra questions on either side get no ids. quiz.questions
                            // must be non-null once the reply has questions.
                            Question sent = quiz.questions.get(i), reply = stored.questions.get(i);
                            // Overwritten even when the reply's id is null.
                            sent.onlineId = reply.onlineId;
                            // Answers are matched by position too, bounded by the shorter list. A
                            // reply question without answers leaves the local answers untouched.
                            for (int j = 0; reply.answers != null && j < reply.answers.size() && j < sent.answers.size(); j++)
                            {
                                sent.answers.get(j).onlineId = reply.answers.get(j).onlineId;
                                // onlineIdSecondHalf is copied together with onlineId, and both
                                // are overwritten even with null.
                                sent.answers.get(j).onlineIdSecondHalf = reply.answers.get(j).onlineIdSecondHalf;
                            }
                        }
                    }

                    // Set after the ids above, so the quiz is already marked online when
                    // onResourceUploaded runs.
                    quiz.onlineId = location;
                }

                // On a non-2xx reply this still fires, with the server's status, the unchanged
                // quiz and a null location.
                callback.onResourceUploaded(context, ApiStatus.codeOf(response), quiz, location);
            }

            @Override
            public void onFailure(@NonNull Call<Quiz> call, @NonNull Throwable t)
            {
                // The quiz is passed back unchanged, unlike the null quiz of the early return.
                callback.onResourceUploaded(context, -1, quiz, null);
            }
        });
    }

    /**
     * Sends one image; the reply is not needed, a failure is only logged.
     */
    public void uploadImage(Context context, ImageUploadBody body)
    {
        // No callback is taken, so the caller never learns whether the image was stored.
        this.apiRetrofit.create(ResourceApi.class).uploadImage(body).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response)
            {
                // The body is closed to release the connection, because its contents are never
                // read.
                if (response.body() != null)
                {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t)
            {
                // Failures are only printed; no retry happens here.
                t.printStackTrace();
            }
        });
    }

    /**
     * Shared by fetchResource and fetchLinkedResource. It reports the status and body to
     * onResourceLoaded, or -1 and null when no reply came.
     */
    private static Callback<Quiz> loadedCallback(final Context context, final ResourceCallback callback)
    {
        return new Callback<Quiz>() {

            @Override
            public void onResponse(@NonNull Call<Quiz> call, @NonNull Response<Quiz> response)
            {
                // A non-2xx reply reports a null quiz together with its status code.
                callback.onResourceLoaded(context, ApiStatus.codeOf(response), response.body());
            }

            @Override
            public void onFailure(@NonNull Call<Quiz> call, @NonNull Throwable t)
            {
                callback.onResourceLoaded(context, -1, null);
            }
        };
    }
}
