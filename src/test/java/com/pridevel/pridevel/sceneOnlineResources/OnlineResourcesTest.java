/*
 * Drives OnlineResourcesActivity, with its online list (onlineList) and its device list
 * (localList), against a LearningAppServer started for each test with the users Ann and Bob.
 * Server quizzes are added with seed(), always owned by Bob. Device quizzes are written straight
 * into MainApplication.database with insert() and deviceQuiz(). Each test opens the screen with
 * open(), then taps rows and presses the positive buttons of dialogs, waiting on list counts,
 * dialog texts or database rows. Results are checked in three places: the rows and footers of the
 * lists, the device SQLite tables through count() and raw queries, and the server's resource JSON
 * fetched over HTTP. The helpers idle the main looper after clicks, so dialogs and fragments are
 * shown before they are read.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import static com.pridevel.pridevel.TestApi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.util.ApiConfig;
import com.pridevel.pridevel.core.util.ConnectivityUtils;
import com.pridevel.pridevel.database.models.Quiz;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneOnlineResources.dialogs.LoginDialog;

import example.learningapp.LearningAppServer;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The online resources screen against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnlineResourcesTest {
    /**
     * Sharable links are this prefix followed by a quiz's slug; the share test expects it exactly,
     * and the link test builds its inputs from it.
     */
    private static final String LINK = "https://quizapp.example/quizzes/";
    private LearningAppServer server;
    /**
     * Bob's server id is the owner of every seeded resource and of some device quizzes, so Ann,
     * who signs in, is never their owner.
     */
    private int bob;
    private OnlineResourcesActivity activity;
    private ListView list;
    private ListView local;

    @Before
    public void start() throws Exception {
        server = TestApi.startServer();
        server.addUser("Ann", "ann@example.com", "secret1");
        bob = server.addUser("Bob", "bob@example.com", "secret1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void browsePagesOfTenAndSearches() {
        for (int i = 1; i <= 25; i++) {
            // Every fifth title is a Verbs one (5, 10, 15, 20, 25), so searching "verbs" must
            // return exactly five rows.
            seed(i % 5 == 0 ? "Verbs " + i : "Nouns " + i, "public");
        }
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        shadowOf(menu).clickMenuItem(R.id.action_online_resources);
        open(shadowOf(menu).getNextStartedActivity());
        // The first page holds ten of the 25 quizzes; the footer row is left out of rows().
        assertEquals(10, rows(list));
        scrollToEnd(list);
        // Reaching the end adds one footer row while the next page loads; it goes away once the
        // page arrives.
        assertEquals(1, list.getFooterViewsCount());
        await(() -> rows(list) == 20 && list.getFooterViewsCount() == 0);
        scrollToEnd(list);
        await(() -> rows(list) == 25 && list.getFooterViewsCount() == 0);
        scrollToEnd(list);
        // After 25 rows, a third scroll adds no footer, so no further page is asked for.
        assertEquals(0, list.getFooterViewsCount());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        search.setQuery("verbs", true);
        await(() -> rows(list) == 5);
        // The list runs in reverse order of seeding, so the five results are Verbs 25, 20, 15, 10
        // and 5, and position 4 holds "Verbs 5".
        assertEquals("Verbs 5", ((Quiz) list.getItemAtPosition(4)).title);
        search.findViewById(R.id.search_close_btn).performClick();
        search.findViewById(R.id.search_close_btn).performClick();
        // The unfiltered first page replaces the results. A page 2 that the pager asks for meanwhile
        // may come before it (and be replaced) or after it (and follow it).
        await(() -> rows(list) >= 10 && "Nouns 24".equals(((Quiz) list.getItemAtPosition(1)).title));
    }

    @Test
    public void downloadStoresTheQuizWithItsQuestions() throws Exception {
        String onlineId = seed("Verbs", "public").get("onlineId").getAsString();
        // A null intent opens the screen directly rather than from the menu.
        open(null);
        tap(list, 0);
        // A signed-out tap asks for sign-in first; pressing it leads to the login dialog that
        // login() fills.
        assertEquals(activity.getString(R.string.courses_sign_in_message), message());
        press();
        // The sign-in's sync gives the pager a new player cursor and closes the one it held.
        Field pager = OnlineResourcesActivity.class.getDeclaredField("pager");
        Field userCursor = PagedResourceLoader.class.getDeclaredField("userCursor");
        pager.setAccessible(true);
        userCursor.setAccessible(true);
        // The cursor is read through reflection, because neither field is reachable otherwise.
        Cursor before = (Cursor) userCursor.get(pager.get(activity));
        login();
        await(before::isClosed);

        ((Quiz) list.getItemAtPosition(0)).averageScoreFromAllRatings = 4.333;
        tap(list, 0);
        assertEquals("Download Verbs", title());
        // Only the start of the last-updated line is checked, because its value depends on when
        // the resource was added.
        assertTrue(shadowOf(last()).getMessage().toString().startsWith("Rating: 4.34/5\nLast updated: 20"));
        press();
        await(() -> local.getCount() == 1 && ShadowDialog.getLatestDialog().findViewById(R.id.completeLL).getVisibility() == View.VISIBLE);
        assertEquals(1, count("entry WHERE quiz_online_id = " + onlineId));
        // seed's single question lasts 1 minute 5 seconds, stored as time 65, and has two answers,
        // A and B, so the join counts 2.
        assertEquals(2, count("answerTable JOIN questionTable q ON answer_corresponding_question = q._id WHERE time = 65"));

        tap(list, 0);
        // Once the quiz is on the device, the same row offers an update instead of a download.
        assertEquals("Update Verbs", title());
    }

    @Test
    public void downloadByLinkShowsEachOutcome() {
        JsonObject shared = seed("Verbs", "public");
        JsonObject ownerOnly = seed("Secret", "owner");
        open(null);
        signIn();
        shadowOf(activity).clickMenuItem(R.id.action_download_by_link);
        idle();
        var dialog = last();
        TextView link = dialog.findViewById(R.id.sharableLinkET), error = dialog.findViewById(R.id.errorTV);
        Button go = dialog.findViewById(android.R.id.button1);
        // An empty link is rejected during the click itself, so no wait is needed.
        go.performClick();
        assertEquals("Please enter a sharable link.", error.getText().toString());

        var manager = activity.getSystemService(ConnectivityManager.class);
        var network = manager.getActiveNetworkInfo();
        // The network info is saved and set to null so that the app sees no connection; it is put
        // back before the next click.
        shadowOf(manager).setActiveNetworkInfo(null);
        link.setText(LINK + "nosuch");
        go.performClick();
        assertEquals(activity.getString(R.string.courses_offline_message), message());
        shadowOf(manager).setActiveNetworkInfo(network);

        // The "nosuch" link is still in the field, so with the network restored it reaches the
        // server and is reported as invalid.
        go.performClick();
        await(() -> error.getText().toString().startsWith("That link isn't valid."));
        // Ann is signed in, but this resource's access is "owner" and Bob owns it, so it is
        // refused.
        link.setText(LINK + ownerOnly.get("slug").getAsString());
        go.performClick();
        await(() -> error.getText().toString().contains("only the owner can download it"));
        // The query string after the slug does not stop the download.
        link.setText(LINK + shared.get("slug").getAsString() + "?ref=app");
        go.performClick();
        await(() -> dialog.findViewById(R.id.completeLL).getVisibility() == View.VISIBLE);
        assertEquals(1, count("entry WHERE quiz_online_id = " + shared.get("onlineId").getAsString()));
        // After a download the same positive button becomes "Finish", and clicking it closes the
        // dialog.
        assertEquals("Finish", go.getText().toString());
        go.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uploadBuildsTheQuizAndMarksItOnline() throws Exception {
        // The PNG is written next to the database file so that the question and the answer can
        // point to a real file path.
        String png = MainApplication.database.getReadableDatabase().getPath() + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No online id, owner or slug means that this quiz has never been uploaded.
        long quiz = deviceQuiz("My verbs", null, null, null);
        long q1 = insert("questionTable", "question_title", "Q1", "question_corresponding_quiz", quiz, "time", 125, "image_path", png);
        // The answer's text is the image path; once uploaded, that answer's server text must name
        // an image the server holds.
        insert("answerTable", "answer_text", png, "answer_type", 1, "answer_text_second_half", "half", "answer_corresponding_question", q1);
        insert("questionTable", "question_title", "Q2", "question_corresponding_quiz", quiz, "time", 30);
        // One server quiz is needed so that open(), which waits for online rows, can return.
        seed("Verbs", "public");
        open(null);
        signIn();
        tap(local, 0);
        assertEquals("Upload My verbs", title());
        press();
        // The first press opens a second confirmation dialog, whose positive button starts the
        // upload.
        last().findViewById(android.R.id.button1).performClick();
        List<String> shown = new ArrayList<>();
        // Tasks run one by one with short pauses, at most 2000 times, so that the passing message
        // "Processing question 1/2" is recorded; a full idle could run past it.
        for (int i = 0; i < 2000 && !shown.contains("Your resource has been uploaded."); i++) {
            // One task at a time, to see each progress message
            shadowOf(Looper.getMainLooper()).runOneTask();
            TextView message = last().findViewById(R.id.messageTV);
            // An empty string stands for any moment when the latest dialog has no message view.
            shown.add(message == null ? "" : message.getText().toString());
            Thread.sleep(5);
        }
        assertTrue(shown.toString(), shown.contains("Processing question 1/2") && shown.contains("Your resource has been uploaded."));

        View row = local.getAdapter().getView(0, null, local);
        // A freshly bound row shows the share icon and the subtitle for a quiz that has an online
        // version.
        assertEquals(View.VISIBLE, row.findViewById(R.id.seeSharableLink).getVisibility());
        assertEquals(activity.getString(R.string.online_version_exists), text(row, R.id.quizSubTitle));
        String onlineId = DatabaseUtils.stringForQuery(MainApplication.database.getReadableDatabase(), "SELECT quiz_online_id FROM entry", null);
        JsonArray questions = serverQuestions(onlineId);
        var q = questions.get(0).getAsJsonObject();
        // The images are checked with await because they may reach the server after the "uploaded"
        // message is shown.
        await(() -> server.getImage(q.get("questionImageName").getAsString()) != null
                && server.getImage(q.getAsJsonArray("answers").get(0).getAsJsonObject().get("text").getAsString()) != null);

        // The device holds the server's question and answer ids, and an update keeps them.
        String ids = ids(questions);
        // This builds the same shape as ids(): comma-joined question ids, ";", then comma-joined
        // "answerId/secondHalfId" pairs.
        String stored = "SELECT (SELECT group_concat(question_online_id) FROM questionTable) || ';'"
                + " || (SELECT group_concat(answer_online_id || '/' || answer_online_id_second_half) FROM answerTable)";
        assertEquals(ids, DatabaseUtils.stringForQuery(MainApplication.database.getReadableDatabase(), stored, null));
        // Uploading the same quiz again is an update, and the server's ids must stay as they were.
        assertEquals("Your resource has been uploaded.", upload(0));
        assertEquals(ids, ids(serverQuestions(onlineId)));
    }

    @Test
    public void aFailedPageTakesItsFooterAway() {
        for (int i = 1; i <= 15; i++) {
            seed("Nouns " + i, "public");
        }
        open(null);
        // Stopping the server after the first page makes the request for the second page fail.
        server.stop();
        scrollToEnd(list);
        assertEquals(1, list.getFooterViewsCount());
        // A failed page removes its footer and adds no rows, so the first page's ten remain.
        await(() -> list.getFooterViewsCount() == 0);
        assertEquals(10, rows(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadSkipsAnImageThatCantBeDecoded() throws Exception {
        String notImage = MainApplication.database.getReadableDatabase().getPath() + ".txt";
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        long quiz = deviceQuiz("My nouns", null, null, null);
        insert("questionTable", "question_title", "Q1", "question_corresponding_quiz", quiz, "time", 30, "image_path", notImage);
        seed("Verbs", "public");
        open(null);
        signIn();
        assertEquals("Your resource has been uploaded.", upload(0));
    }

    @Test
    public void uploadRefusesOthersQuizzesAndShowsFailures() {
        // Both quizzes already have online ids; one belongs to Bob and the other to owner id 1.
        deviceQuiz("Bob's verbs", "5", bob, "bobslug");
        deviceQuiz("Gone online", "999", 1, "goneslug");
        seed("Verbs", "public");
        open(null);
        tap(local, 0);
        // A signed-out tap on a device quiz asks for sign-in before anything else.
        assertEquals(activity.getString(R.string.courses_sign_in_message), message());
        signIn();
        tap(local, 0);
        press();
        // For row 0, the signed-in user Ann gets "Access Denied".
        assertEquals("Access Denied", title());

        // Row 1's upload fails with a retry message while the server runs, and with a connection
        // message once it is stopped.
        assertTrue(upload(1).contains("please try again"));
        server.stop();
        assertTrue(upload(1).contains("check your internet connection"));
    }

    @Test
    public void shareCopiesTheLink() {
        deviceQuiz("Shared verbs", "5", bob, "abc123");
        seed("Verbs", "public");
        open(null);
        // Sharing needs no sign-in; the icon is clicked on a freshly bound row.
        local.getAdapter().getView(0, null, local).findViewById(R.id.seeSharableLink).performClick();
        assertTrue(message().endsWith(LINK + "abc123"));
        press();
        // Pressing the dialog's positive button copies the full link to the clipboard.
        assertEquals(LINK + "abc123", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    /** Uploads the device quiz at position; returns the progress dialog's last message. */
    private String upload(int position) {
        tap(local, position);
        // The first press confirms and the second starts the upload in the dialog that follows.
        press();
        press();
        TextView message = last().findViewById(R.id.messageTV);
        // Success and failure messages both start this way, so callers inspect the whole text
        // themselves.
        await(() -> message.getText().toString().startsWith("Your resource has "));
        return message.getText().toString();
    }

    private JsonArray serverQuestions(String onlineId) throws Exception {
        var get = new URL(server.getBaseUrl() + "api/v4/resources/" + onlineId).openConnection();
        // The app's own authorization header is sent so the server accepts the request.
        get.setRequestProperty("Authorization", ApiConfig.authorizationHeader);
        return JsonParser.parseReader(new InputStreamReader(get.getInputStream())).getAsJsonObject().getAsJsonArray("questions");
    }

    /** The questions' online ids, then the answers' with their second halves'. */
    private static String ids(JsonArray questions) {
        List<String> questionIds = new ArrayList<>();
        List<String> answerIds = new ArrayList<>();
        for (JsonElement question : questions) {
            questionIds.add(question.getAsJsonObject().get("onlineId").getAsString());
            for (JsonElement answer : question.getAsJsonObject().getAsJsonArray("answers")) {
                answerIds.add(answer.getAsJsonObject().get("onlineId").getAsString() + "/" + answer.getAsJsonObject().get("onlineIdSecondHalf").getAsString());
            }
        }
        // For example, questions 7 and 8 with one answer 9 whose second half is 10 give
        // "7,8;9/10".
        return String.join(",", questionIds) + ";" + String.join(",", answerIds);
    }

    private JsonObject seed(String title, String access) {
        // Each seeded quiz has one question, Q1, lasting 1 minute 5 seconds, with answers A and B,
        // owned by Bob, with the given access and for this app.
        return server.addResource("{'title':'" + title + "','category':'Words','questions':[{'question':'Q1','durationMinutes':'1',"
                + "'durationSeconds':'5','answers':[{'text':'A'},{'text':'B'}]}]}", bob, access, LearningAppServer.THIS_APP);
    }

    private void open(Intent intent) {
        // visible() gives the lists a size, which scrollToEnd needs for its measure and layout;
        // the await waits for the first online page.
        activity = Robolectric.buildActivity(OnlineResourcesActivity.class, intent).setup().visible().get();
        list = activity.findViewById(R.id.onlineList);
        local = activity.findViewById(R.id.localList);
        await(() -> rows(list) > 0);
    }

    private void signIn() {
        // The login dialog is shown directly, without going through a signed-out tap.
        new LoginDialog(activity.getFragmentManager(), activity).show(activity);
        login();
    }

    private void login() {
        // The idle shows the login dialog before its fields are filled; the method returns only
        // once ConnectivityUtils reports the user as signed in.
        idle();
        last().<TextView>findViewById(R.id.emailET).setText("ann@example.com");
        last().<TextView>findViewById(R.id.passwordET).setText("secret1");
        press();
        await(() -> ConnectivityUtils.isSignedIn(activity));
    }

    private static long deviceQuiz(String title, String onlineId, Integer ownerId, String slug) {
        // Null online fields store NULL, which marks a quiz that exists only on the device.
        return insert("entry", "title", title, "category", "Words", "quiz_is_quiz", 1, "quiz_online_id", onlineId,
                "quiz_online_user_id", ownerId, "quiz_online_slug", slug);
    }

    private static long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate column name and value; values are stored as strings, except null,
        // which is stored as NULL.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        // insertOrThrow makes a bad row fail the test at once, and the returned row id is used as
        // a foreign key.
        return MainApplication.database.getWritableDatabase().insertOrThrow(table, null, values);
    }

    private static long count(String from) {
        // The argument is the rest of the query after FROM, so callers can add joins and a WHERE
        // clause.
        return DatabaseUtils.longForQuery(MainApplication.database.getReadableDatabase(), "SELECT COUNT(*) FROM " + from, null);
    }

    /** Clicks a freshly bound row as the list does. */
    private static void tap(ListView list, int position) {
        // A new row view is bound for the click, so this works whether or not the row has been
        // laid out as a child.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int rows(ListView list) {
        // The loading footer is left out, so the result is the number of quiz rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Selects the last row and lays the list out, as a scroll to its end does. */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        // The list is measured and laid out at its current size, so that the selection at the end
        // takes effect as it would after a scroll.
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static AlertDialog last() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        return shadowOf(last()).getTitle().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String message() {
        // Reads the message text of the latest Dialog of any kind through its decor view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Presses the latest dialog's positive button. */
    private static void press() {
        // android.R.id.button1 is the positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so that dialogs and list updates posted by a
        // click take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
