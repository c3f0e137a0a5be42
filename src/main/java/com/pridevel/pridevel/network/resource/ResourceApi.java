package com.pridevel.pridevel.network.resource;

import com.pridevel.pridevel.database.models.DownloadedResource;
import com.pridevel.pridevel.database.models.Quiz;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Resource (quiz and flashcard set) calls on apiRetrofit (relative to <baseUrl>api/v4/). Null
 * query values are left out.
 */
public interface ResourceApi
{
    // Returns one page of resources (without their questions).
    @GET("resources")
    Call<DownloadedResource> getResources(@Query("page") String page, @Query("local") Boolean isLocal, @Query("query") String query);

    // Returns one resource with its questions and answers.
    @GET("resources/{id}")
    Call<Quiz> getResource(@Path("id") String id);

    // Returns the resource a shareable link names, with its questions and answers.
    @GET("resources/link/{linkId}")
    Call<Quiz> getLinkedResource(@Path("linkId") String linkId);

    // Returns the stored new resource (onlineId, slug, userId set); Location header names it.
    @POST("resources")
    Call<Quiz> createResource(@Body Quiz quiz, @Query("public") Boolean isPublic);

    // Returns the stored resource after replacing the online copy.
    @PUT("resources/{id}")
    Call<Quiz> updateResource(@Path("id") String onlineId, @Body Quiz quiz, @Query("public") Boolean isPublic);

    // Returns nothing the app reads; stores a Base64 image under its file name.
    @POST("images")
    Call<ResponseBody> uploadImage(@Body ImageUploadBody body);
}
