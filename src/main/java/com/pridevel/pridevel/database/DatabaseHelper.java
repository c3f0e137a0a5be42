/*
 * Manages the app's local SQLite database: it holds the CREATE TABLE statement for each table,
 * builds them all on first install, and migrates older databases step by step up to version 10.
 * onCreate and onUpgrade share the same static CREATE strings, so a table created during an
 * upgrade gets the current full column set. SQLiteOpenHelper calls onCreate or onUpgrade before
 * onOpen, so migrations run while foreign keys are still off. onOpen then turns foreign keys on,
 * which makes the cascade rules in the schema take effect.
 */
package com.pridevel.pridevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridevel.pridevel.application.PaymentChecks;

public class DatabaseHelper extends SQLiteOpenHelper {
    /*ENTRY TABLE
    quiz_online_id = string
    quiz_online_user_id = string
    quiz_online_slug
    quiz_is_quiz = int
    quiz_allow_third_party_edits = int
     */


    public static final int DATABASE_VERSION = 10;
    /**
     * File name passed to SQLiteOpenHelper; changing it opens a separate, empty database instead
     * of migrating the existing one.
     */
    public static final String DATABASE_NAME = "FeedReader.db";

    private static final String SQL_CREATE_ENTRY = "CREATE TABLE entry (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,subtitle TEXT,nameOfUpdateColumn TEXT,category TEXT,quiz_online_id TEXT,quiz_online_user_id TEXT,content TEXT,quiz_is_quiz INT,quiz_online_slug TEXT,quiz_allow_third_party_edits INT)";
    /**
     * Questions point at entry._id with a cascade, so deleting a quiz row removes its questions,
     * and through answerTable their answers, once foreign keys are on.
     */
    private static final String SQL_CREATE_QUESTION = "CREATE TABLE questionTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,question_title TEXT,image_path TEXT,time INT,type TEXT, question_corresponding_quiz INT,question_explanation TEXT,question_lang TEXT,question_online_id TEXT,FOREIGN KEY(question_corresponding_quiz) REFERENCES entry(_id)  ON DELETE CASCADE )";
    private static final String SQL_CREATE_ANSWER = "CREATE TABLE answerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,answer_text TEXT,answer_text_second_half TEXT,answer_is_true_value INT,answer_is_blank INT,answer_order_number INT,answer_corresponding_question INT, answer_type INT,answer_lang TEXT,answer_online_id TEXT,answer_lang_second_half TEXT,answer_online_id_second_half TEXT,FOREIGN KEY(answer_corresponding_question) REFERENCES questionTable(_id)  ON DELETE CASCADE )";
    /**
     * playerTable references authTable and authTable references playerTable. SQLite does not check
     * that a referenced table exists at CREATE time, so either can be created first.
     */
    private static final String SQL_CREATE_PLAYER = "CREATE TABLE playerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,player_name TEXT,player_is_playing_value INT,player_email TEXT,player_online INT,player_remote_id INT,player_is_current INT,player_professional_account INT,player_corresponding_auth INT, FOREIGN KEY(player_corresponding_auth) REFERENCES authTable(_id) ON DELETE CASCADE)";
    /**
     * The player reference has no ON DELETE action. With foreign keys on, deleting a player who
     * still has scores fails instead of cascading.
     */
    private static final String SQL_CREATE_HIGH_SCORE = "CREATE TABLE highScoreTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,score_number_correct INT,score_number_incorrect INT,score_timestamp INT,score_value INT,score_corresponding_quiz INT,score_corresponding_player INT,score_uuid TEXT,score_total_count INT,score_remote_id TEXT, FOREIGN KEY(score_corresponding_quiz) REFERENCES entry(_id) ON DELETE CASCADE, FOREIGN KEY(score_corresponding_player) REFERENCES playerTable(_id)  )";
    private static final String SQL_CREATE_AUTH = "CREATE TABLE authTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,auth_access_token TEXT,auth_expires_in INT,auth_refresh_token TEXT,auth_scope_token TEXT,auth_token_type TEXT,auth_corresponding_player INT,FOREIGN KEY(auth_corresponding_player) REFERENCES playerTable(_id) )";
    /**
     * A block can hang off a lesson or an entry, and deleting either parent deletes the block.
     */
    private static final String SQL_CREATE_BLOCK = "CREATE TABLE blockTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,block_html_content TEXT,block_order INT,block_remote_id INT,block_video_url TEXT,block_corresponding_lesson INT,block_corresponding_resource INT, FOREIGN KEY(block_corresponding_lesson) REFERENCES lessonTable(_id) ON DELETE CASCADE, FOREIGN KEY(block_corresponding_resource) REFERENCES entry(_id) ON DELETE CASCADE )";
    private static final String SQL_CREATE_COURSE = "CREATE TABLE courseTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,course_banner TEXT,course_created_at TEXT,course_employee_sharing INT,course_long_description TEXT,course_name TEXT,course_price INT,course_remote_id INT,course_sharing_allowed INT,course_updated_at TEXT,course_short_description TEXT,course_category_name TEXT,course_online_user_id TEXT )";
    private static final String SQL_CREATE_LESSON = "CREATE TABLE lessonTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,lesson_name TEXT,lesson_order INT,lesson_remote_id INT,lesson_short_description TEXT,lesson_corresponding_course INT, FOREIGN KEY(lesson_corresponding_course) REFERENCES courseTable(_id) ON DELETE CASCADE )";
    private static final String SQL_CREATE_JOIN_USER_TO_LESSON = "CREATE TABLE join_user_lesson_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,join_corresponding_lesson INT,join_corresponding_user INT, FOREIGN KEY(join_corresponding_lesson) REFERENCES lessonTable(_id) ON DELETE CASCADE,FOREIGN KEY(join_corresponding_user) REFERENCES playerTable(_id) ON DELETE CASCADE )";
    private static final String SQL_CREATE_CALENDAR_ITEM = "CREATE TABLE calendarItemTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,calendar_item_title TEXT,calendar_item_start TEXT,calendar_item_end TEXT,calendar_item_is_all_day INT,calendar_item_type TEXT,calendar_item_repeat_value INT,calendar_item_repeat_type TEXT,calendar_item_end_date TEXT,calendar_item_detail TEXT,calendar_item_location TEXT,calendar_item_percentage_complete INT,calendar_item_background_color TEXT,calendar_item_soft_delete INT,calendar_item_uuid TEXT,calendar_item_online_user_id INT)";
    /**
     * question_score_uuid is NOT NULL UNIQUE, so inserting a null or an already used uuid raises a
     * constraint error.
     */
    private static final String SQL_CREATE_QUESTION_SCORE = "CREATE TABLE questionScoreTable (_id INTEGER PRIMARY KEY AUTOINCREMENT,question_score_result INT,question_score_timestamp TEXT,question_score_uuid TEXT not null unique,question_score_remote_id TEXT,question_score_corresponding_highscore INT,question_score_corresponding_quesiton INT,FOREIGN KEY(question_score_corresponding_quesiton) REFERENCES questionTable(_id) ON DELETE CASCADE,FOREIGN KEY(question_score_corresponding_highscore) REFERENCES highScoreTable(_id) ON DELETE CASCADE )";

    public DatabaseHelper(Context context) {
        // The stored user_version is compared with DATABASE_VERSION (10) to choose between
        // onCreate, onUpgrade and onDowngrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only for a brand-new file, so these statements must already contain every column
        // that the upgrade steps add.
        db.execSQL(SQL_CREATE_ENTRY);
        db.execSQL(SQL_CREATE_QUESTION);
        db.execSQL(SQL_CREATE_ANSWER);
        db.execSQL(SQL_CREATE_PLAYER);
        db.execSQL(SQL_CREATE_HIGH_SCORE);
        db.execSQL(SQL_CREATE_AUTH);
        db.execSQL(SQL_CREATE_BLOCK);
        db.execSQL(SQL_CREATE_COURSE);
        db.execSQL(SQL_CREATE_LESSON);
        db.execSQL(SQL_CREATE_JOIN_USER_TO_LESSON);
        db.execSQL(SQL_CREATE_CALENDAR_ITEM);
        db.execSQL(SQL_CREATE_QUESTION_SCORE);
    }
    /**
     * Has a trailing space so that a table name and clause can be appended directly.
     */
    final static String ALTER_TABLE_UPDATE = "ALTER TABLE ";
    // Each case falls through so that every later migration step is applied in order
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through, so for example oldVersion 7 runs cases 7, 8 and 9: it adds the two
        // second-half answer columns, creates questionScoreTable, adds the two highScoreTable
        // columns, then stops at break.
        switch (oldVersion) {

            case 1:
                // A column declared as string gets SQLite's NUMERIC affinity, while fresh installs
                // declare these columns TEXT.
                db.execSQL(ALTER_TABLE_UPDATE+"questionTable ADD COLUMN question_explanation string;");
            case 2:
                // Existing entry rows get quiz_is_quiz 0 when isFlashcardPayment() is true and 1
                // otherwise. On fresh installs the column has no default.
                if(PaymentChecks.isFlashcardPayment()){
                    db.execSQL(ALTER_TABLE_UPDATE+"entry ADD COLUMN quiz_is_quiz INTEGER NOT NULL DEFAULT 0;");
                }else{
                    db.execSQL(ALTER_TABLE_UPDATE+"entry ADD COLUMN quiz_is_quiz INTEGER NOT NULL DEFAULT 1;");
                }

                // authTable is created before the player column that references it is added.
                db.execSQL(SQL_CREATE_AUTH);

                db.execSQL(ALTER_TABLE_UPDATE+"playerTable ADD COLUMN player_email string;");
                db.execSQL(ALTER_TABLE_UPDATE+"playerTable ADD COLUMN player_online INTEGER DEFAULT 0;");
                db.execSQL(ALTER_TABLE_UPDATE+"playerTable ADD COLUMN player_remote_id INTEGER;");
                db.execSQL(ALTER_TABLE_UPDATE+"playerTable ADD COLUMN player_professional_account INTEGER DEFAULT 0;");
                db.execSQL(ALTER_TABLE_UPDATE+"playerTable ADD COLUMN player_is_current INTEGER DEFAULT 0;");
                // SQLite accepts ADD COLUMN with REFERENCES here only because the new column's
                // default is NULL.
                db.execSQL(ALTER_TABLE_UPDATE+"playerTable ADD COLUMN player_corresponding_auth INT REFERENCES authTable(_id) ON DELETE CASCADE;");

                // These use the full current CREATE strings. None of these tables is altered by a
                // later case, which would otherwise fail with a duplicate column error.
                db.execSQL(SQL_CREATE_BLOCK);
                db.execSQL(SQL_CREATE_COURSE);
                db.execSQL(SQL_CREATE_LESSON);
                db.execSQL(SQL_CREATE_JOIN_USER_TO_LESSON);
            case 3:
                db.execSQL(ALTER_TABLE_UPDATE+"entry ADD COLUMN quiz_online_slug string;");
            case 4:
                db.execSQL(SQL_CREATE_CALENDAR_ITEM);
            case 5:
                db.execSQL(ALTER_TABLE_UPDATE+"answerTable ADD COLUMN answer_lang string;");
                db.execSQL(ALTER_TABLE_UPDATE+"answerTable ADD COLUMN answer_type INTEGER DEFAULT 0;");
                db.execSQL(ALTER_TABLE_UPDATE+"questionTable ADD COLUMN question_lang string;");
                db.execSQL(ALTER_TABLE_UPDATE+"highScoreTable ADD COLUMN score_uuid string;");
                db.execSQL(ALTER_TABLE_UPDATE+"entry ADD COLUMN quiz_allow_third_party_edits INTEGER DEFAULT 0;");
            case 6:
                db.execSQL(ALTER_TABLE_UPDATE+"questionTable ADD COLUMN question_online_id string;");
                db.execSQL(ALTER_TABLE_UPDATE+"answerTable ADD COLUMN answer_online_id string;");
            case 7:
                db.execSQL(ALTER_TABLE_UPDATE+"answerTable ADD COLUMN answer_lang_second_half string;");
            case 8:
                db.execSQL(ALTER_TABLE_UPDATE+"answerTable ADD COLUMN answer_online_id_second_half string;");

            case 9:

                // Both parent tables, highScoreTable and questionTable, already exist by this
                // step, whatever the starting version.
                db.execSQL(SQL_CREATE_QUESTION_SCORE);

                db.execSQL(ALTER_TABLE_UPDATE+"highScoreTable ADD COLUMN score_total_count INTEGER DEFAULT 0;");
                db.execSQL(ALTER_TABLE_UPDATE+"highScoreTable ADD COLUMN score_remote_id string;");
                // Stops after the final step. Raising DATABASE_VERSION needs a new case here, or
                // databases at version 10 would reach the default and not be migrated.
                break;

            // onUpgrade only runs when oldVersion is below 10, so this branch only catches
            // versions with no migration step.
            default:
                break;

        }
    }
    /**
     * The base class throws on a downgrade. This empty override lets a database stored at a higher
     * version open as version 10 with its schema left unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
