/*
 * Displays one lesson as a vertical list of content blocks. onCreate prefers a Lesson passed whole
 * in the intent, and otherwise rebuilds one from the local database through loadLocalLesson; with
 * neither, it shows an unavailable message instead. showBlocks then inflates one view per block in
 * order. Each view shows the block's HTML with clickable links and, when the block has a video
 * link, a button that opens that link in another app. fromHtml covers both forms of Html.fromHtml
 * across API levels and trims the trailing whitespace they produce.
 */
package com.pridevel.pridevel.scenes.blocks;

import ac.topgrade.android.languages.R;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.model.Block;
import com.pridevel.pridevel.data.model.Lesson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a lesson's content blocks in order. The lesson comes as "lessonModel", or as a local
 * lessonTable _id under the indexTag string, read with its blocks from the database.
 */
public class ViewLessonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lesson);

        setUpToolbar();

        Intent intent = getIntent();
        // The serialized lesson wins; the local id is read only when it is absent.
        Lesson lesson = (Lesson) intent.getSerializableExtra("lessonModel");
        if (lesson == null) {
            // The extra's key is the text of the indexTag string resource, not a constant.
            String localId = intent.getStringExtra(getString(R.string.indexTag));
            if (localId != null) {
                lesson = loadLocalLesson(localId);
            }
        }

        if (lesson == null) {
            findViewById(R.id.blocksLL).setVisibility(View.GONE);
            findViewById(R.id.lessonUnavailableTV).setVisibility(View.VISIBLE);
            return;
        }

        setTitle(lesson.title);
        showBlocks(lesson.blocks);
    }

    /**
     * Reads the lesson and its blocks from lessonTable and blockTable; null when there is no such
     * lesson.
     */
    private Lesson loadLocalLesson(String localId) {
        SQLiteDatabase db = MainApplication.getDatabase(this).getReadableDatabase();
        Lesson lesson;

        // The id goes in as a bound selection argument rather than being joined into the SQL text.
        Cursor lessonCursor = db.query("lessonTable", new String[]{"_id", "lesson_name", "lesson_order"},
                "_id = ?", new String[]{localId}, null, null, null);
        try {
            if (!lessonCursor.moveToFirst()) {
                // The finally still closes the cursor on this return.
                return null;
            }
            lesson = new Lesson();
            // index keeps the id as the same string the intent passed.
            lesson.index = localId;
            lesson.title = lessonCursor.getString(lessonCursor.getColumnIndexOrThrow("lesson_name"));
            lesson.order = lessonCursor.getInt(lessonCursor.getColumnIndexOrThrow("lesson_order"));
        } finally {
            lessonCursor.close();
        }

        lesson.blocks = new ArrayList<>();
        Cursor blockCursor = db.query("blockTable", new String[]{"block_html_content", "block_order", "block_video_url"},
                "block_corresponding_lesson = ?", new String[]{localId}, null, null, "block_order ASC");
        try {
            while (blockCursor.moveToNext()) {
                Block block = new Block();
                block.htmlContent = blockCursor.getString(blockCursor.getColumnIndexOrThrow("block_html_content"));
                block.order = blockCursor.getInt(blockCursor.getColumnIndexOrThrow("block_order"));
                block.videoUrl = blockCursor.getString(blockCursor.getColumnIndexOrThrow("block_video_url"));
                lesson.blocks.add(block);
            }
        } finally {
            blockCursor.close();
        }
        return lesson;
    }

    /**
     * Adds one item_block view per block, sorted by the blocks' order.
     */
    private void showBlocks(List<Block> blocks) {
        LinearLayout blocksLayout = (LinearLayout) findViewById(R.id.blocksLL);
        if (blocks == null) {
            return;
        }

        // Sorting a copy leaves the lesson's own list untouched, and since Collections.sort is
        // stable, blocks with equal order keep their list order.
        List<Block> sorted = new ArrayList<>(blocks);
        Collections.sort(sorted, new Comparator<Block>() {
            @Override
            public int compare(Block a, Block b) {
                return Integer.compare(a.order, b.order);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Block block : sorted) {
            // With attachToRoot false the view takes the parent's layout params and is added only
            // after it is filled.
            View blockView = inflater.inflate(R.layout.item_block, blocksLayout, false);
            TextView content = (TextView) blockView.findViewById(R.id.blockContentTV);
            Button videoButton = (Button) blockView.findViewById(R.id.blockVideoButton);

            // Blank HTML hides the text view, so a block with only a video shows just its button.
            if (block.htmlContent != null && !block.htmlContent.trim().isEmpty()) {
                content.setText(fromHtml(block.htmlContent));
                // Links in the text open in the browser.
                content.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                content.setVisibility(View.GONE);
            }

            if (block.videoUrl != null && !block.videoUrl.trim().isEmpty()) {
                // Trimmed so spaces around the stored link do not end up in the URI.
                final Uri videoUri = Uri.parse(block.videoUrl.trim());
                videoButton.setVisibility(View.VISIBLE);
                videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);
                        // With no app to open the link, the tap is ignored instead of failing with
                        // ActivityNotFoundException.
                        if (videoIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(videoIntent);
                        }
                    }
                });
            }

            blocksLayout.addView(blockView);
        }
    }

    /**
     * The styled text of html, without the blank lines its last paragraph leaves at the end.
     */
    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String html) {
        Spanned spanned;
        // On API 24 and up, FROM_HTML_MODE_LEGACY keeps the spacing the older one-argument call
        // gives on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        int end = spanned.length();
        // For example, "<p>Hi</p>" converts to "Hi" followed by newlines; the loop cuts back to
        // just after "Hi", and input that is all whitespace gives empty text.
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        // subSequence keeps the styling spans inside the kept range.
        return spanned.subSequence(0, end);
    }
}
