/*
 * Checks DatabaseHelper against a hand-made version-1 database. A fresh install and an upgraded
 * one must end with the same tables and columns, and upgraded rows must get default values and
 * cascading deletes. versionOneInstall writes the old tables with raw SQLiteDatabase calls and
 * closes the file. Only then does it open the file through the helper, so the helper's upgrade
 * path runs.
 */
package com.pridevel.pridevel.database;

import static android.database.DatabaseUtils.queryNumEntries;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each definition starts with the table name and a space; versionOneInstall relies on this to
     * name the table in its insert.
     */
    private static final String[] VERSION_1 = {
            "entry (_id INTEGER PRIMARY KEY, title, subtitle, nameOfUpdateColumn, category, quiz_online_id, quiz_online_user_id, content)",
            "questionTable (_id INTEGER PRIMARY KEY, question_title, image_path, time, type, question_corresponding_quiz REFERENCES entry(_id) ON DELETE CASCADE)",
            "answerTable (_id INTEGER PRIMARY KEY, answer_text, answer_text_second_half, answer_is_true_value, answer_is_blank, answer_order_number, answer_corresponding_question REFERENCES questionTable(_id) ON DELETE CASCADE)",
            "playerTable (_id INTEGER PRIMARY KEY, player_name, player_is_playing_value)",
            "highScoreTable (_id INTEGER PRIMARY KEY, score_number_correct, score_number_incorrect, score_timestamp, score_value, score_corresponding_quiz, score_corresponding_player)"};

    /** Every "table.column" of the database. */
    private static Set<String> columns(SQLiteDatabase db) {
        Set<String> columns = new TreeSet<>();
        try (Cursor c = db.rawQuery("SELECT m.name || '.' || p.name FROM sqlite_master m, pragma_table_info(m.name) p"
                + " WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite%' AND m.name != 'android_metadata'", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(0));
            }
        }
        return columns;
    }

    /** A version-1 install (its tables made by hand, one row in each), opened by the helper. */
    private SQLiteDatabase versionOneInstall() {
        // Removing any earlier file makes the helper see the version-1 file rather than a database
        // it already built.
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        File file = context.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // openOrCreateDatabase does not create missing directories.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : VERSION_1) {
            db.execSQL("CREATE TABLE " + table);
            db.execSQL("INSERT INTO " + table.split(" ")[0] + " (_id) VALUES (1)");
        }
        // Setting version 1 before closing is what makes the helper upgrade the file instead of
        // creating it.
        db.setVersion(1);
        db.close();
        return new DatabaseHelper(context).getWritableDatabase();
    }

    @Test
    public void createsTheFullSchemaAndUpgradesVersionOneToIt() {
        SQLiteDatabase fresh = new DatabaseHelper(context).getWritableDatabase();
        Set<String> full = columns(fresh);
        fresh.close();
        // The part before the dot is the table name, and the fresh schema must have 12 distinct
        // tables.
        assertEquals(12, full.stream().map(c -> c.split("\\.")[0]).distinct().count());

        SQLiteDatabase upgraded = versionOneInstall();
        // The upgrade must reach version 10 and produce exactly the fresh column set, no more and
        // no less.
        assertEquals(10, upgraded.getVersion());
        assertEquals(full, columns(upgraded));
    }

    @Test
    public void upgradeKeepsRowsWithDefaultsAndCascadesDeletes() {
        SQLiteDatabase db = versionOneInstall();
        // The single entry row from version 1 must have picked up the new columns' defaults:
        // quiz_is_quiz 1 and quiz_allow_third_party_edits 0.
        assertEquals(1, queryNumEntries(db, "entry", "quiz_is_quiz = 1 AND quiz_allow_third_party_edits = 0"));

        // Foreign keys are on: an entry's questions and their answers go with it.
        db.execSQL("UPDATE questionTable SET question_corresponding_quiz = 1");
        db.execSQL("UPDATE answerTable SET answer_corresponding_question = 1");
        db.execSQL("DELETE FROM entry");
        // The answer belongs to the question, not to the entry, so it can only disappear through
        // the two-step cascade.
        assertEquals(0, queryNumEntries(db, "questionTable") + queryNumEntries(db, "answerTable"));
    }
}
