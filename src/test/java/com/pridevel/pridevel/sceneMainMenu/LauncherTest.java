/*
 * Starts LearningAppServer, opens MainMenuActivity as a visible activity, and waits until its view
 * tree shows the text French. It then prints the collected texts, draws the decor view into a
 * bitmap and saves it as a PNG. The final checks need French among the shown texts and the first
 * course tile's icon to come from the placeholder drawable.
 */
package com.pridevel.pridevel.sceneMainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ac.topgrade.android.languages.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.TestApi;

import example.learningapp.LearningAppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher against the API replacement on loopback. It prints what
 * the screen shows and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {
    private LearningAppServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherShowsTheCourseGrid() throws Exception {
        server = TestApi.startServer();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().visible().get();

        List<String> texts = new ArrayList<>();
        // The texts are collected again on each poll, since the course grid fills in only after
        // the reply arrives.
        TestApi.await(() -> {
            texts.clear();
            collectTexts(activity.getWindow().getDecorView(), texts);
            return texts.contains("French");
        });
        System.out.println("The launcher shows: " + texts);

        View root = activity.getWindow().getDecorView();
        // Native graphics mode and the fixed 360x640dp xhdpi screen give the decor view a real
        // size to draw at, and the bitmap is made the same size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        assertTrue(texts.toString(), texts.contains("French"));
        // The icon of the first tile in publicCoursesGridView must have been loaded from
        // ic_course_placeholder.
        ImageView icon = ((ViewGroup) activity.findViewById(R.id.publicCoursesGridView)).getChildAt(0).findViewById(R.id.quizIcon);
        assertEquals(R.drawable.ic_course_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden views and everything under them are skipped, so only what is on screen gets
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
