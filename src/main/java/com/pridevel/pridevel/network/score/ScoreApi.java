package com.pridevel.pridevel.network.score;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Score calls on apiRetrofit (relative to <baseUrl>api/v4/).
 */
public interface ScoreApi
{
    // Returns the stored scores, each with the local id it was sent with and its remoteId.
    @POST("resources/{id}/scores")
    Call<List<ScoreBody>> syncScores(@Path("id") String onlineId, @Body List<ScoreBody> scores);
}
