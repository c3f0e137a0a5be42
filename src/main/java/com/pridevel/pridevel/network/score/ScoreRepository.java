/*
 * Builds the upload list from OfflineScoreStore rows and posts it with ScoreApi. It then writes
 * each returned remoteId into highScoreTable, using the local _id that the server echoes back.
 * UpdateRegistry listeners are notified after those writes, and only then is the caller's
 * SyncCallback told. The database read happens before the request, and the writes happen in the
 * reply callback.
 */
package com.pridevel.pridevel.network.score;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.UpdateRegistry;
import com.pridevel.pridevel.database.model.HighScore;
import com.pridevel.pridevel.database.services.OfflineScoreStore;
import com.pridevel.pridevel.network.ApiClientBase;
import com.pridevel.pridevel.network.ApiStatus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a resource's offline high scores (highScoreTable rows not yet synced) to the server and
 * stores the remote id each one gets. Replies arrive on the main thread.
 */
public class ScoreRepository extends ApiClientBase
{
    /**
     * statusCode is the HTTP status, or -1 when no reply came; count is how many scores were
     * stored as synced.
     */
    public interface SyncCallback
    {
        /**
         * count counts changed rows, so it can be lower than the number of scores the server
         * returned.
         */
        void onScoresSynced(int statusCode, int count);
    }

    public ScoreRepository(Context context)
    {
        super(context);
    }

    /**
     * The scores of the local quiz quizIndex that have no remote id yet.
     */
    public static List<ScoreBody> unsyncedScores(Context context, String quizIndex)
    {
        // Stays empty when no rows match; syncScores still sends the empty list.
        List<ScoreBody> scores = new ArrayList<>();

        // quizIndex is bound as the selection argument for score_corresponding_quiz; the remaining
        // arguments go to loadScores as given.
        for (HighScore highScore : OfflineScoreStore.loadScores(context, "score_corresponding_quiz = ?", new String[]{quizIndex}, false, true, null))
        {
            ScoreBody score = new ScoreBody();
            // markSynced later uses this id to find the row by _id.
            score.id = highScore.highScoreId;
            score.uuid = highScore.uuid;
            score.correct = highScore.correct;
            score.incorrect = highScore.incorrect;
            score.totalCount = highScore.totalCount;
            // The row's score is sent under the name value.
            score.value = highScore.score;
            score.date = highScore.date;
            scores.add(score);
        }

        return scores;
    }

    /**
     * Sends the unsynced scores of quizIndex to the resource onlineId. On a 2xx reply each returned
     * remote id is stored with its row, then UpdateRegistry is told.
     */
    public void syncScores(final Context context, String onlineId, String quizIndex, final SyncCallback callback)
    {
        // Read synchronously on the calling thread before the request is enqueued.
        List<ScoreBody> scores = ScoreRepository.unsyncedScores(context, quizIndex);

        this.apiRetrofit.create(ScoreApi.class).syncScores(onlineId, scores).enqueue(new Callback<List<ScoreBody>>() {

            @Override
            public void onResponse(@NonNull Call<List<ScoreBody>> call, @NonNull Response<List<ScoreBody>> response)
            {
                int count = 0;

                // A 2xx reply without a body writes nothing and reports count 0 with its status.
                if (response.isSuccessful() && response.body() != null)
                {
                    count = ScoreRepository.markSynced(context, response.body());
                    // Fires whenever a body arrived, even if no row was updated.
                    UpdateRegistry.notifyListenersOnMainThread(context);
                }

                // Fires after the database writes, so the caller can already read the new remote
                // ids.
                callback.onScoresSynced(ApiStatus.codeOf(response), count);
            }

            @Override
            public void onFailure(@NonNull Call<List<ScoreBody>> call, @NonNull Throwable t)
            {
                // Nothing is written, so no row gains a remote id from this call.
                callback.onScoresSynced(-1, 0);
            }
        });
    }

    /**
     * Returns the total number of rows changed; null entries and entries without remoteId are
     * skipped. Example: a reply of three scores, where one lacks remoteId and one names an _id no
     * row has, gives 1.
     */
    private static int markSynced(Context context, List<ScoreBody> stored)
    {
        int count = 0;
        SQLiteDatabase db = MainApplication.getDatabase(context).getWritableDatabase();

        for (ScoreBody score : stored)
        {
            if (score != null && score.remoteId != null)
            {
                ContentValues values = new ContentValues();
                values.put("score_remote_id", score.remoteId);
                // update returns 0 when no row has that _id, so such a returned score adds nothing
                // to count.
                count += db.update("highScoreTable", values, "_id = ?", new String[]{String.valueOf(score.id)});
            }
        }

        return count;
    }
}
