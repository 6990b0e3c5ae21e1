/*
 * Creates and versions the app's local SQLite database through SQLiteOpenHelper. It exposes table
 * and column names as public constants for code that queries it. onCreate runs every CREATE TABLE
 * IF NOT EXISTS statement on a fresh database. onUpgrade drops and recreates all tables only when
 * the stored version is 1, which discards their rows.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database opens on the first getReadableDatabase or getWritableDatabase call; onCreate or
 * onUpgrade runs at that point.
 */
public class AppMedAppDbHandler extends SQLiteOpenHelper {
    // DATABASE INFO
    private static final String DATABASE_NAME = "dorvotor_scm_app.db";
    /**
     * Raising this makes the helper call onUpgrade with the stored version as oldVersion. Only
     * oldVersion 1 is handled, so a database already at 2 would get no schema change from a bump
     * to 3.
     */
    private static final int DATABASE_VERSION = 2;

    // TABLE NAMES
    public static final String TABLE_CASES = "case_tab";
    /**
     * These names are shared by the create, drop and upgrade statements, so renaming one changes
     * which table all of them touch.
     */
    public static final String TABLE_SUB_CASES = "subcase_tab";
    public static final String TABLE_BOOKMARKS = "bookmark_tab";
    public static final String TABLE_NOTES = "notes_tab";
    public static final String TABLE_APPROACH = "approach_tab";
    public static final String TABLE_EXAMINATION = "examination_tab";
    public static final String TABLE_PRESENTATION = "presentation_tab";
    public static final String TABLE_FLASHCARDS = "flashcards_tab";
    public static final String TABLE_LIB_IMAGES = "lib_images_tab";
    public static final String TABLE_LIB_AUDIOS = "lib_audios_tab";
    public static final String TABLE_QUESTIONS = "question_tab";
    public static final String TABLE_PERFORMANCE = "performance_tab";
    public static final String TABLE_STYLE = "styles_tab";

    //GLOBAL
    public static final String COLUMN_CASE_ID = "case_id";
    public static final String COLUMN_SUBCASE_ID = "subcase_id";
    /**
     * Reused as a column in several tables, so one name serves queries on approach, examination,
     * presentation, flashcards and styles.
     */
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TITLE = "title";
    /**
     * A per-row number within a sub-case in the examination, image, audio and question tables; no
     * table declares it as a key.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NOTE = "note";

    //CASES TABLE
    public static final String COLUMN_IMAGE_ID = "image_id";
    public static final String COLUMN_CASE_NAME = "case_name";

    //SUB CASES TABLE
    public static final String COLUMN_SUBCASE_NAME = "subcase_name";
    public static final String COLUMN_TAG = "tag";
    public static final String COLUMN_FREE = "is_free";
    public static final String COLUMN_OFFERED = "offered";
    public static final String COLUMN_PROMOTION = "promotion";

    //LIBRARY
    public static final String COLUMN_IMAGE_NAME = "image_name";
    public static final String COLUMN_IMAGE_PATH = "image_path";
    public static final String COLUMN_AUDIO_NAME = "audio_name";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_DESCRIPTION = "description";
    /**
     * A bare "order" would be the SQL keyword, so the column is named sort_order.
     */
    public static final String COLUMN_ORDER = "sort_order";

    //QUESTION
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_ANSWER = "answer";

    //PERFORMANCE
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_DURATION = "duration";

    //CREATE STATEMENTS
    private static final String CASES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_CASES + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_IMAGE_ID + " TEXT," +
            COLUMN_CASE_NAME + " TEXT" + ")";

    /**
     * SQLite has no boolean type, so the free, offered and promotion flags are stored as INTEGER
     * columns.
     */
    private static final String SUBCASES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_SUB_CASES + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_IMAGE_ID + " TEXT," +
            COLUMN_SUBCASE_NAME + " TEXT, " +
            COLUMN_TAG + " TEXT, " +
            COLUMN_FREE + " INTEGER," +
            COLUMN_OFFERED + " INTEGER, " +
            COLUMN_PROMOTION + " INTEGER" + ")";

    /**
     * No table declares a primary key or unique constraint, so nothing at this level stops the
     * same case and sub-case pair from being inserted twice.
     */
    private static final String BOOKMARK_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARKS + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER" + " )";

    private static final String NOTES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_NOTE + " TEXT" + " )";

    private static final String APPROACH_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_APPROACH + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_CONTENT + " TEXT" + " )";

    /**
     * Each sub-case can have many examination rows, told apart by id.
     */
    private static final String EXAMINATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXAMINATION + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_ID + " INTEGER, " +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_CONTENT + " TEXT" + " )";

    private static final String PRESENTATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRESENTATION + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_CONTENT + " TEXT" + " )";

    private static final String FLASHCARDS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_FLASHCARDS + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_CONTENT + " TEXT" + " )";

    /**
     * Image and audio rows carry sort_order so readers can order them within a sub-case.
     */
    private static final String LIB_IMAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_LIB_IMAGES + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_ID + " INTEGER, " +
            COLUMN_IMAGE_NAME + " TEXT, " +
            COLUMN_PATH + " TEXT, " +
            COLUMN_ORDER + " INTEGER " + " )";

    /**
     * Audio rows hold a separate image path and a description beside the audio file path.
     */
    private static final String LIB_AUDIO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_LIB_AUDIOS + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_ID + " INTEGER, " +
            COLUMN_AUDIO_NAME + " TEXT, " +
            COLUMN_PATH + " TEXT, " +
            COLUMN_IMAGE_PATH + " TEXT, " +
            COLUMN_DESCRIPTION + " TEXT, " +
            COLUMN_ORDER + " INTEGER " + " )";

    private static final String QUESTION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUESTIONS + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_SUBCASE_ID + " INTEGER, " +
            COLUMN_ID + " INTEGER, " +
            COLUMN_QUESTION + " TEXT, " +
            COLUMN_ANSWER + " TEXT" + " )";

    /**
     * Performance rows are keyed only by case id, with no sub-case column.
     */
    private static final String PERFORMANCE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_PERFORMANCE + " (" +
            COLUMN_CASE_ID + " INTEGER, " +
            COLUMN_ACCURACY + " INTEGER, " +
            COLUMN_DURATION + " INTEGER" + ")";

    /**
     * Style rows are title and content pairs with no case or sub-case link.
     */
    private static final String STYLE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_STYLE + " (" +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_CONTENT + " TEXT" + " )";

    /**
     * Only the name and version are fixed here; the null argument means the default cursor factory
     * is used.
     */
    public AppMedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS in every statement keeps these calls harmless if a table is already
        // present, which is also why onUpgrade can reuse the same strings.
        db.execSQL(CASES_TABLE_CREATE);
        db.execSQL(SUBCASES_TABLE_CREATE);
        db.execSQL(BOOKMARK_TABLE_CREATE);
        db.execSQL(NOTES_TABLE_CREATE);
        db.execSQL(APPROACH_TABLE_CREATE);
        db.execSQL(EXAMINATION_TABLE_CREATE);
        db.execSQL(PRESENTATION_TABLE_CREATE);
        db.execSQL(FLASHCARDS_TABLE_CREATE);
        db.execSQL(LIB_IMAGE_TABLE_CREATE);
        db.execSQL(LIB_AUDIO_TABLE_CREATE);
        db.execSQL(QUESTION_TABLE_CREATE);
        db.execSQL(PERFORMANCE_TABLE_CREATE);
        db.execSQL(STYLE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version-1 database is rebuilt; all 13 tables are dropped before any is created,
        // so every stored row is lost, including bookmarks and notes.
        if (oldVersion == 1) {
            //Drops all the tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUB_CASES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPROACH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAMINATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRESENTATION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLASHCARDS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIB_IMAGES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIB_AUDIOS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTIONS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERFORMANCE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STYLE);

            //Create Tables
            db.execSQL(CASES_TABLE_CREATE);
            // The same 13 create statements as onCreate, in the same order, give an upgraded
            // database the identical schema.
            db.execSQL(SUBCASES_TABLE_CREATE);
            db.execSQL(BOOKMARK_TABLE_CREATE);
            db.execSQL(NOTES_TABLE_CREATE);
            db.execSQL(APPROACH_TABLE_CREATE);
            db.execSQL(EXAMINATION_TABLE_CREATE);
            db.execSQL(PRESENTATION_TABLE_CREATE);
            db.execSQL(FLASHCARDS_TABLE_CREATE);
            db.execSQL(LIB_IMAGE_TABLE_CREATE);
            db.execSQL(LIB_AUDIO_TABLE_CREATE);
            db.execSQL(QUESTION_TABLE_CREATE);
            db.execSQL(PERFORMANCE_TABLE_CREATE);
            db.execSQL(STYLE_TABLE_CREATE);
        }
    }
}
