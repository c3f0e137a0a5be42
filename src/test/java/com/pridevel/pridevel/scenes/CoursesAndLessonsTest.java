/*
 * Drives the launcher, a course's lesson list and a lesson's block screen under Robolectric,
 * against a LearningAppServer that TestApi starts afresh for each test. It also checks a cursor
 * list of lessons stored in the app's SQLite database. A tap leaves an Intent that awaitStarted
 * polls for, and open builds the activity that Intent names, so each screen is reached through the
 * one before it or through an Intent made by hand. rows and texts turn views into their visible
 * strings so whole lists compare as text, and insert writes rows straight into the app's tables.
 * Some tests stop the server on purpose to make loading fail.
 */
package com.pridevel.pridevel.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevel.pridevel.TestApi;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.core.database.PlayerDatabase;
import com.pridevel.pridevel.data.model.Course;
import com.pridevel.pridevel.data.model.Lesson;
import com.pridevel.pridevel.network.course.CourseRepository;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;
import com.pridevel.pridevel.scenes.lessons.cursor.LessonCursorAdapter;

import com.google.gson.JsonArray;

import example.learningapp.LearningAppServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The course grid, a course's lessons, a lesson's blocks, stored lessons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoursesAndLessonsTest {
    /**
     * A new server per test: set in setUp and stopped in tearDown.
     * launcherWithNoCoursesShowsTheEmptyLayout reads it by reflection to empty its course list.
     */
    private LearningAppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApi.startServer();
        // The course list is a static field, so without this reset a list fetched in an earlier
        // test would be reused and this test's server never asked.
        CourseRepository.courses = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tappingACourseOpensItsLessons() {
        ViewCourseActivity course = openCourse(0);
        assertEquals("French", course.getTitle().toString());
        // Each row reads as its visible texts in order: number, title and lock state. Only the
        // first lesson starts unlocked.
        assertEquals(Arrays.asList("[1, Greetings, Unlocked]", "[2, Numbers 1 to 5, Locked]", "[3, At the cafe, Locked]"),
                rows(course, R.id.lessonsRecyclerView));
    }

    @Test
    public void firstLessonOpensItsBlocksAndLaterOnesAreLocked() {
        ViewCourseActivity course = openCourse(0);
        ViewGroup lessons = course.findViewById(R.id.lessonsRecyclerView);
        lessons.getChildAt(0).performClick();
        // The tap starts ViewLessonActivity through an Intent; awaitStarted waits for that Intent
        // and open builds the screen from it.
        ViewLessonActivity lesson = open(ViewLessonActivity.class, awaitStarted(course));
        assertEquals("Greetings", lesson.getTitle().toString());
        List<String> blocks = texts(lesson.findViewById(R.id.blocksLL));
        assertEquals(3, blocks.size());
        assertEquals("Bonjour!", blocks.get(0).split("\n")[0]);
        assertEquals("To say goodbye: Au revoir.", blocks.get(2));

        lessons.getChildAt(1).performClick();
        // A locked lesson answers the tap with a dialog, and the next assertion checks that no
        // activity was started along with it.
        AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
        // texts gives a list of the title's strings, so a single title prints as "[Lesson
        // Locked]".
        assertEquals("[Lesson Locked]", texts(locked.findViewById(android.support.v7.appcompat.R.id.alertTitle)).toString());
        assertNull(shadowOf(course).getNextStartedActivity());
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(UpgradeActivity.class.getName(), awaitStarted(course).getComponent().getClassName());
    }

    @Test
    public void storedLessonsListAndOpenWithTheirBlocks() {
        SQLiteDatabase db = MainApplication.database.getWritableDatabase();
        insert(db, "lessonTable", "lesson_name", "Stored one", "lesson_order", 0);
        long two = insert(db, "lessonTable", "lesson_name", "Stored two", "lesson_order", 1);
        // Blocks go in with block_order 2 before 1. The expected order first, second therefore
        // shows that the lesson screen sorts by block_order, not by insertion.
        insert(db, "blockTable", "block_html_content", "<p>second</p>", "block_order", 2, "block_corresponding_lesson", two);
        insert(db, "blockTable", "block_html_content", "<p>first</p>", "block_order", 1, "block_corresponding_lesson", two);

        // A bare activity hosts the adapter, so the stored-lesson list is checked without any app
        // screen. The list gets lessonsRecyclerView's id so rows can find it.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setId(R.id.lessonsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new LessonCursorAdapter(db.query("lessonTable", null, null, null, null, null, "lesson_order")));
        host.setContentView(list);
        // Rows are laid out later, so the test waits until both lessons are children of the list.
        TestApi.await(() -> list.getChildCount() == 2);
        // Rows are numbered from 1 although lesson_order starts at 0, and stored lessons show no
        // lock state.
        assertEquals(Arrays.asList("[1, Stored one]", "[2, Stored two]"), rows(host, R.id.lessonsRecyclerView));

        list.getChildAt(1).performClick();
        ViewLessonActivity lesson = open(ViewLessonActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals("Stored two", lesson.getTitle().toString());
        assertEquals(Arrays.asList("first", "second"), texts(lesson.findViewById(R.id.blocksLL)));
    }

    // The grid with courses is checked by LauncherTest.
    @Test
    public void launcherWithNoCoursesShowsTheEmptyLayout() throws Exception {
        // Reflection reaches the server's private course array, and clearing it through asList
        // leaves the launcher an empty list to load.
        Field courses = LearningAppServer.class.getDeclaredField("courses");
        courses.setAccessible(true);
        ((JsonArray) courses.get(server)).asList().clear();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().visible().get();
        // The repository holds a list, empty here, once loading has finished; only then are the
        // two layouts settled.
        TestApi.await(() -> CourseRepository.courses != null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.noCoursesLL).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.showCoursesLL).getVisibility());
    }

    @Test
    public void courseThatCannotLoadShowsCourseUnavailable() {
        MainMenuActivity menu = launcher();
        // Stopped after the grid has loaded, so the course list shows but opening a course fails.
        server.stop();
        View row = ((ViewGroup) menu.findViewById(R.id.publicCoursesGridView)).getChildAt(0);
        row.findViewById(R.id.courseLL).performClick();
        TestApi.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Course Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.courseLL).getVisibility());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void lessonThatCannotLoadShowsLessonUnavailable() {
        // A course made in memory and passed as the courseModel extra, so this screen opens
        // without the launcher. Its one lesson has a docId the test expects the server not to
        // know.
        Course course = new Course();
        course.id = "fr";
        Lesson missing = new Lesson();
        missing.title = "Gone";
        missing.docId = "fr-missing";
        course.lessons = Collections.singletonList(missing);
        ViewCourseActivity screen = open(ViewCourseActivity.class, new Intent().putExtra("courseModel", course));
        ((ViewGroup) screen.findViewById(R.id.lessonsRecyclerView)).getChildAt(0).performClick();
        TestApi.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Lesson Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // indexTag opens a stored lesson by id. With no such lesson, the screen shows
        // lessonUnavailableTV in place of the blocks.
        Activity stored = open(ViewLessonActivity.class, new Intent().putExtra("indexTag", "999"));
        assertEquals(View.VISIBLE, stored.findViewById(R.id.lessonUnavailableTV).getVisibility());
        assertEquals(View.GONE, stored.findViewById(R.id.blocksLL).getVisibility());
    }

    @Test
    public void professionalAccountUnlocksLessonsOnReturn() {
        MainMenuActivity menu = launcher();
        ((ViewGroup) menu.findViewById(R.id.publicCoursesGridView)).getChildAt(0).findViewById(R.id.courseLL).performClick();
        // The controller is kept so the same course screen can be paused and resumed after the
        // upgrade.
        ActivityController<ViewCourseActivity> controller = Robolectric.buildActivity(ViewCourseActivity.class, awaitStarted(menu)).setup().visible();
        assertEquals("[3, At the cafe, Locked]", rows(controller.get(), R.id.lessonsRecyclerView).get(2));

        // A signed-in player (the session's tokens stay) upgrades, then comes back to the course.
        long player = insert(MainApplication.database.getWritableDatabase(), "playerTable", "player_name", "Pro", "player_is_current", 1);
        // The player row is marked current before it is made professional through its row id.
        PlayerDatabase.setProfessional(menu, String.valueOf(player), true);
        // Pause and resume stand for coming back from another screen. The lock state is re-read
        // after that, so the test polls until the third row turns Unlocked.
        controller.pause().resume();
        TestApi.await(() -> rows(controller.get(), R.id.lessonsRecyclerView).get(2).equals("[3, At the cafe, Unlocked]"));
        ((ViewGroup) controller.get().findViewById(R.id.lessonsRecyclerView)).getChildAt(2).performClick();
        assertEquals("At the cafe", open(ViewLessonActivity.class, awaitStarted(controller.get())).getTitle().toString());
    }

    private static MainMenuActivity launcher() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().visible().get();
        TestApi.await(() -> ((ViewGroup) menu.findViewById(R.id.publicCoursesGridView)).getChildCount() > 0);
        return menu;
    }

    /** Taps the launcher's course at position: its spinner shows until the course opens. */
    private static ViewCourseActivity openCourse(int position) {
        MainMenuActivity menu = launcher();
        View row = ((ViewGroup) menu.findViewById(R.id.publicCoursesGridView)).getChildAt(position);
        row.findViewById(R.id.courseLL).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.loadingLL).getVisibility());
        return open(ViewCourseActivity.class, awaitStarted(menu));
    }

    private static Intent awaitStarted(Activity activity) {
        // A one-element array, because the lambda cannot assign a local. Each poll takes the next
        // started Intent, so the first non-null one is kept.
        Intent[] started = new Intent[1];
        TestApi.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Intents the test builds by hand have no component and skip this check; those the app
        // started must name the expected screen.
        if (intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        TestApi.await(() -> true);
        return activity;
    }

    /** The texts of each row of the list. */
    private static List<String> rows(Activity activity, int listId) {
        ViewGroup list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently attached as children are read, each flattened to one string such
            // as "[1, Greetings, Unlocked]".
            rows.add(texts(list.getChildAt(i)).toString());
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Visibility is checked on each TextView alone, so a visible TextView inside a hidden
        // group is still collected. Empty texts are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static long insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments alternate column and value, so their count must be even. Every value is
            // stored as its string.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insert(table, null, values);
    }
}
