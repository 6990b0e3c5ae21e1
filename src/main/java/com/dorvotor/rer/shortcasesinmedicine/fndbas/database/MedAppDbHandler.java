/*
 * Opens the framework's SQLite database at version 1 and creates its one table on first use.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The framework's own database: registration_tab holds the local user that RegistrationUtilDAO
 * reads and writes.
 */
public class MedAppDbHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dorvotor_scm_fnd.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS lets the same statement run from both onCreate and onUpgrade without failing
     * when the table is already there.
     */
    private static final String REGISTRATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS registration_tab ("
            + "registered INTEGER, premium INTEGER, hash TEXT, firstname TEXT, lastname TEXT, gender TEXT,"
            + " country TEXT, profession TEXT, university TEXT, email TEXT, mobile TEXT)";

    public MedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(REGISTRATION_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On an upgraded database the table already exists, so this keeps its rows and changes no
        // columns.
        db.execSQL(REGISTRATION_TABLE_CREATE);
    }
}
