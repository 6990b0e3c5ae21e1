/*
 * Stores and reads one free-text note for each pair of case id and subcase id, in the notes_tab
 * table. Each call opens its own database through the helper and closes it before returning.
 * AddNote replaces any earlier note for the pair, so GetNote normally finds one row or none.
 */
package com.dorvotor.rer.shortcasesinmedicine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each method opens its own connection and closes it, so the database field only holds the
 * connection in use by the current call.
 */
public class NoteUtilDAO {

    SQLiteOpenHelper dbhandler;
    SQLiteDatabase database;

    public NoteUtilDAO(Context context) {
        dbhandler = new MedAppDbHandler(context);
    }

    /**
     * Saving a note runs as delete-then-insert inside one transaction. Both steps commit together;
     * if either throws, endTransaction without setTransactionSuccessful rolls them back and the
     * old note stays.
     */
    public void AddNote(int caseId, int subcaseId, String  noteString){
        database = dbhandler.getWritableDatabase();
        database.beginTransaction();
        try
        {
            // Removing every row for the pair first keeps one note per pair; for example, calling
            // AddNote(3, 1, "a") and then AddNote(3, 1, "b") leaves only "b".
            String sqlCasesToDelete = "DELETE FROM notes_tab WHERE case_id=" + caseId + " AND subcase_id=" + subcaseId;
            database.execSQL(sqlCasesToDelete);
            ContentValues values2 = new ContentValues();
            values2.put("case_id", caseId);
            values2.put("subcase_id", subcaseId);
            values2.put("note", noteString);
            database.insert("notes_tab", null, values2);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Returns an empty string when no row matches. If several rows match, the loop overwrites
     * retString, so the last row read wins.
     */
    public String GetNote(int caseId, int subcaseId){
        String retString ="";
        database = dbhandler.getWritableDatabase();
        String strSql = "SELECT note FROM notes_tab WHERE case_id=" + caseId + " AND subcase_id=" + subcaseId;
        Cursor cursor = database.rawQuery(strSql, null);
        try {
        if (cursor.getCount() > 0){
        while(cursor.moveToNext()) {
            retString = cursor.getString(cursor.getColumnIndex("note"));
        }
        }
        } finally {
            cursor.close();
        }
        database.close();
        return retString;
    }



}
