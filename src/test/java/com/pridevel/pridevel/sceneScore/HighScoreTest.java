/*
 * Checks the score screens against rows inserted straight into the database. quiz(), question(),
 * score() and questionScore() build linked entry, questionTable, highScoreTable and
 * questionScoreTable rows; start() opens HighScoreActivity for one quiz, and detail() follows a
 * row's detail button into ScoreDetailActivity. Toolbar menu actions are driven through menu(),
 * and their outcomes are read from the latest alert dialog by message(). The sync test runs a
 * LearningAppServer from TestApi and signs in against it, and tearDown stops that server.
 */
package com.pridevel.pridevel.sceneScore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ac.topgrade.android.languages.R;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.models.ApiErrorResponse;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.database.model.HighScore;
import com.pridevel.pridevel.sceneScore.sceneScoreDetail.ScoreDetailActivity;

import example.learningapp.LearningAppServer;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** HighScoreActivity and ScoreDetailActivity over seeded highScoreTable rows. */
@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {
    /**
     * Set only by the sync test and null otherwise, which tearDown checks.
     */
    private LearningAppServer server;
    /**
     * Writable handle used by the insert helpers and by the row counts.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestApi.reset();
        db = MainApplication.database.getWritableDatabase();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void listsOnlyThisQuizsScoresNewestFirst() {
        long quiz = quiz("Capitals", null);
        // The later score is expected first: 7 correct on day 10 heads the list, and 3 correct on
        // day 9 follows.
        score(quiz, 3, 2, at(9, 10, 0, 0));
        score(quiz, 7, 1, at(10, 10, 0, 0));
        // A score for another quiz, which must not appear.
        score(quiz("Rivers", null), 9, 9, at(11, 10, 0, 0));
        HighScoreActivity activity = start(offline(quiz));
        ListView list = activity.findViewById(R.id.lvItems);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        // Each row name is the quiz title after its 1-based position.
        assertEquals("1. Capitals", text(first, R.id.high_score_name));
        assertEquals("7", text(first, R.id.high_score_correct));
        assertEquals("1", text(first, R.id.high_score_incorrect));
        // Dates are shown as day, month and two-digit year.
        assertEquals("10/06/21", text(first, R.id.high_score_date));
        assertEquals("2. Capitals", text(row(list, 1), R.id.high_score_name));
        assertTrue(menu(activity).findItem(R.id.action_sync).isVisible());
        assertTrue(menu(activity).findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void onlineScoresHideSyncAndDelete_noScoresShowEmpty() {
        HighScore online = new HighScore();
        online.quiz = new HighScore.Quiz();
        online.quiz.name = "Online quiz";
        ArrayList<HighScore> scores = new ArrayList<>();
        scores.add(online);
        long quiz = quiz("Capitals", null);
        score(quiz, 1, 1, 1000);
        // Scores passed in the intent replace the local ones, so only the online score is listed
        // and sync and delete are hidden.
        HighScoreActivity activity = start(offline(quiz).putExtra("mOnlineScoreModel", scores));
        ListView list = activity.findViewById(R.id.lvItems);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1. Online quiz", text(row(list, 0), R.id.high_score_name));
        assertFalse(menu(activity).findItem(R.id.action_sync).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_delete).isVisible());

        // An intent with no quiz and a quiz with no scores both show the empty view.
        for (Intent intent : new Intent[]{new Intent(), offline(quiz("Empty", null))}) {
            HighScoreActivity empty = start(intent);
            assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
        }
    }

    @Test
    public void deleteAsksThenRemovesOnlyThisQuizsScores() {
        long quiz = quiz("Capitals", null);
        long other = quiz("Rivers", null);
        // Each quiz gets one score with one question score, so the counts below show whose rows
        // were removed.
        questionScore(score(quiz, 1, 0, 1000), question(quiz, "Capital of France?"), 1, 1000);
        questionScore(score(other, 1, 0, 2000), question(other, "Longest river?"), 1, 2000);
        HighScoreActivity activity = start(offline(quiz));

        menu(activity).performIdentifierAction(R.id.action_delete, 0);
        // The confirmation must be accepted before anything is deleted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // Only the other quiz's score and its question score remain.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "highScoreTable", "score_corresponding_quiz = " + other));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "questionScoreTable"));
    }

    @Test
    public void signedInSyncSendsTheScores() throws Exception {
        server = TestApi.startServer();
        int user = server.addUser("Ann", "ann@example.org", "secret");
        // The resource's onlineId is stored on the local quiz so that its scores count as online.
        String onlineId = server.addResource("{\"title\":\"Capitals\"}", user, "public", LearningAppServer.THIS_APP).get("onlineId").getAsString();
        signIn(user, "{\"grant_type\":\"password\",\"username\":\"ann@example.org\",\"password\":\"secret\"}");
        long quiz = quiz("Capitals", onlineId);
        score(quiz, 3, 2, 1000);
        score(quiz, 5, 0, 2000);
        HighScoreActivity activity = start(offline(quiz));

        sync(activity);
        // Both scores are sent, and each then has a remote id.
        assertEquals("2 score(s) synced.", message());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "highScoreTable", "score_remote_id IS NULL"));

        // With nothing left to send, the message comes straight from the menu action with no
        // confirmation, so sync() is not used here.
        menu(activity).performIdentifierAction(R.id.action_sync, 0);
        assertEquals("All scores of this resource are already synced.", message());

        // A new score is added while the server is stopped, so the sync fails with the connection
        // message and the score keeps no remote id.
        score(quiz, 1, 4, 3000);
        server.stop();
        sync(activity);
        assertEquals("Please check your internet connection and try again.", message());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "highScoreTable", "score_remote_id IS NULL"));
    }

    @Test
    public void syncNeedsAnUploadedQuizAndASignedInPlayer() {
        // A quiz with no online id cannot sync; only the start of the message is checked.
        menu(start(offline(quiz("Capitals", null)))).performIdentifierAction(R.id.action_sync, 0);
        assertTrue(message().startsWith("Only scores of online resources can be synced."));

        // An online id with no current player leads to the sign-in message.
        menu(start(offline(quiz("Rivers", "42")))).performIdentifierAction(R.id.action_sync, 0);
        assertEquals("You need to login to sync your scores. Open the main menu drawer to login.", message());
    }

    @Test
    public void detailListsEachQuestionsResult() {
        long quiz = quiz("Capitals", null);
        // The newer of the two scores, so it is list position 0 and the one whose detail is
        // opened.
        long score = score(quiz, 1, 1, 2000);
        // Question-score timestamps are shown as hours, minutes and seconds.
        questionScore(score, question(quiz, "Capital of France?"), 1, at(10, 15, 5, 9));
        questionScore(score, question(quiz, "Capital of Peru?"), 0, at(10, 15, 5, 30));
        score(quiz, 0, 0, 1000);
        HighScoreActivity activity = start(offline(quiz));

        ListView list = detail(activity, 0).findViewById(R.id.lvItems);
        assertEquals(2, list.getAdapter().getCount());
        View right = row(list, 0);
        assertEquals("Capital of France?", text(right, R.id.question_name));
        assertEquals("15:05:09", text(right, R.id.score_date));
        // Result 1 shows the green tick and result 0 the red cross.
        assertEquals(R.drawable.ic_check_green_24dp, icon(right));
        assertEquals("Capital of Peru?", text(row(list, 1), R.id.question_name));
        assertEquals(R.drawable.ic_clear_red_24dp, icon(row(list, 1)));

        // A broader filter brings back the rows that the narrower one hid.
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        filter.filter("france");
        // Filtering runs off the main thread, so the count is awaited instead of checked at once.
        TestApi.await(() -> list.getAdapter().getCount() == 1);
        filter.filter("capital");
        TestApi.await(() -> list.getAdapter().getCount() == 2);

        // The older score has no question scores, so its detail shows the empty view.
        assertEquals(View.VISIBLE, detail(activity, 1).findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void doneBackAndArrowClose_offlineTheInterstitialShowsFirst() {
        // A one-element array, so the anonymous subclass can update the count.
        final int[] shown = {0};
        Context app = RuntimeEnvironment.getApplication();
        MainApplication.interstitialAd = new InterstitialAd(app) {
            @Override
            public void show() {
                // Counts only the calls made while an ad reports it is loaded.
                if (isLoaded()) shown[0]++;
                super.show();
            }
        };
        // The ad is loaded before any screen opens, so a later show() can count.
        MainApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
        long quiz = quiz("Capitals", null);

        HighScoreActivity done = start(offline(quiz));
        // With a network, the done button closes the screen without showing the ad.
        done.findViewById(R.id.doneButton).performClick();
        assertTrue(done.isFinishing());
        assertEquals(0, shown[0]);

        // Clearing the active network makes the device offline, and from then on closing shows the
        // interstitial first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HighScoreActivity back = start(offline(quiz));
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(1, shown[0]);

        HighScoreActivity arrow = start(offline(quiz));
        navigationButton(arrow.findViewById(R.id.toolbar)).performClick();
        assertTrue(arrow.isFinishing());
        assertEquals(2, shown[0]);

        // A detail opened with an empty HighScore shows the empty view and still closes from its
        // arrow.
        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, new Intent().putExtra("scoreModel", new HighScore())).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.empty).getVisibility());
        navigationButton(detail.findViewById(R.id.toolbar)).performClick();
        assertTrue(detail.isFinishing());
    }

    private static HighScoreActivity start(Intent intent) {
        HighScoreActivity activity = Robolectric.buildActivity(HighScoreActivity.class, intent).setup().get();
        // Idling makes sure posted start-up work has run before the test reads any views.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static ScoreDetailActivity detail(HighScoreActivity activity, int position) {
        row(activity.findViewById(R.id.lvItems), position).findViewById(R.id.detailButton).performClick();
        // The shadow records the intent that the detail button started, and the detail activity is
        // built from it so that what the intent carries is checked.
        return Robolectric.buildActivity(ScoreDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Sync from the menu, confirm, and wait for the outcome. */
    private static void sync(HighScoreActivity activity) {
        menu(activity).performIdentifierAction(R.id.action_sync, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns once a new dialog replaces the confirmation; message() then reads that new
        // dialog.
        TestApi.await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
    }

    private static Intent offline(long quiz) {
        // The quiz id is passed as an int extra.
        return new Intent().putExtra("mOfflineQuizDbIndex", (int) quiz);
    }

    private static Menu menu(HighScoreActivity activity) {
        // The menu lives on the toolbar, so its items and actions are reached through it.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; ; i++) {
            // The toolbar's navigation arrow is taken to be its first ImageButton child.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) return toolbar.getChildAt(i);
        }
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view on each call, with no recycled view passed in.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource id that the result icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.score_result)).getDrawable()).getCreatedFromResId();
    }

    private static String message() {
        // The message of the most recent alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static long at(int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds and all other fields first, so the result is exact; the
        // time is read in the default time zone.
        calendar.clear();
        calendar.set(2021, Calendar.JUNE, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    private void signIn(int user, String login) throws Exception {
        // Signs in with a password grant against the test server's token endpoint and stores the
        // returned token through ApiConfig.
        Request request = new Request.Builder().url(ApiConfig.baseUrl + "oauth/token")
                .post(RequestBody.create(MediaType.parse("application/json"), login)).build();
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        ApiConfig.saveToken(new Gson().fromJson(reply, ApiErrorResponse.class));
        // A player row holding the server's user id and marked current, which the sync test needs
        // as well as the token.
        insert("playerTable", "player_name", "Ann", "player_remote_id", user, "player_is_current", 1);
    }

    private long quiz(String title, String onlineId) {
        // A null online id stays SQL NULL, marking a quiz that exists only offline.
        return insert("entry", "title", title, "quiz_online_id", onlineId);
    }

    private long question(long quiz, String title) {
        return insert("questionTable", "question_title", title, "question_corresponding_quiz", quiz);
    }

    private long score(long quiz, int correct, int incorrect, long time) {
        // The uuid joins the time and the quiz id, so it differs for each score these tests make.
        return insert("highScoreTable", "score_corresponding_quiz", quiz, "score_number_correct", correct,
                "score_number_incorrect", incorrect, "score_timestamp", time, "score_uuid", "s" + time + "-" + quiz);
    }

    private void questionScore(long score, long question, int result, long time) {
        // The timestamp is stored as text, and the uuid joins the score and question ids.
        insert("questionScoreTable", "question_score_corresponding_highscore", score, "question_score_corresponding_quesiton", question,
                "question_score_result", result, "question_score_timestamp", String.valueOf(time), "question_score_uuid", "q" + score + "-" + question);
    }

    private long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Null values are put as SQL NULL, not as the string "null".
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : String.valueOf(columnsAndValues[i + 1]));
        }
        // insert returns -1 on failure instead of throwing.
        return db.insert(table, null, values);
    }
}
