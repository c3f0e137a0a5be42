package com.pridevel.pridevel.network.score;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.events.UpdateRegistry;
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
        List<ScoreBody> scores = new ArrayList<>();
        Cursor cursor = MainApplication.getDatabase(context).getReadableDatabase().query("highScoreTable",
                new String[]{"_id", "score_uuid", "score_number_correct", "score_number_incorrect", "score_total_count", "score_value", "score_timestamp"},
                "score_corresponding_quiz = ? AND score_remote_id IS NULL", new String[]{quizIndex}, null, null, "_id");

        while (cursor.moveToNext())
        {
            ScoreBody score = new ScoreBody();
            score.id = cursor.getLong(0);
            score.uuid = cursor.getString(1);
            score.correct = cursor.getInt(2);
            score.incorrect = cursor.getInt(3);
            score.totalCount = cursor.getInt(4);
            score.value = cursor.getInt(5);
            score.date = cursor.getLong(6);
            scores.add(score);
        }

        cursor.close();
        return scores;
    }

    /**
     * Sends the unsynced scores of quizIndex to the resource onlineId. On a 2xx reply each returned
     * remote id is stored with its row, then UpdateRegistry is told.
     */
    public void syncScores(final Context context, String onlineId, String quizIndex, final SyncCallback callback)
    {
        List<ScoreBody> scores = ScoreRepository.unsyncedScores(context, quizIndex);

        this.apiRetrofit.create(ScoreApi.class).syncScores(onlineId, scores).enqueue(new Callback<List<ScoreBody>>() {

            @Override
            public void onResponse(@NonNull Call<List<ScoreBody>> call, @NonNull Response<List<ScoreBody>> response)
            {
                int count = 0;

                if (response.isSuccessful() && response.body() != null)
                {
                    count = ScoreRepository.markSynced(context, response.body());
                    UpdateRegistry.notifyListenersOnMainThread(context);
                }

                callback.onScoresSynced(ApiStatus.codeOf(response), count);
            }

            @Override
            public void onFailure(@NonNull Call<List<ScoreBody>> call, @NonNull Throwable t)
            {
                callback.onScoresSynced(-1, 0);
            }
        });
    }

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
                count += db.update("highScoreTable", values, "_id = ?", new String[]{String.valueOf(score.id)});
            }
        }

        return count;
    }
}
