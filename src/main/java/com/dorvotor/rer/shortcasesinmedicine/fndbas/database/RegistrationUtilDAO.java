/*
 * Keeps the single locally stored user registration in registration_tab. Register writes the full
 * user record, UpdateInfo changes the editable profile fields, and ClearRegistration empties the
 * table. The remaining methods read it back as a User, a registered flag, the hash or the email.
 * Every method opens a database through the helper and closes it before returning, so calls are
 * independent and need no order beyond registering before reading meaningful data.
 */
package com.dorvotor.rer.shortcasesinmedicine.fndbas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvotor.rer.shortcasesinmedicine.fndbas.objects.User;

public class RegistrationUtilDAO {
    SQLiteOpenHelper dbhandler;
    SQLiteDatabase database;

    public RegistrationUtilDAO(Context context) {
        dbhandler = new MedAppDbHandler(context);
    }

    /**
     * Deleting all rows before the insert keeps at most one registration row. These two steps run
     * without a transaction, so a failed insert leaves the table empty.
     */
    public void Register(User objUser){
        database = dbhandler.getWritableDatabase();
        database.execSQL("DELETE FROM registration_tab");
        ContentValues values = null;
        values = new ContentValues();
        // A new registration always starts as registered=1 and premium=0; no method here sets
        // premium to anything else.
        values.put("registered", 1);
        values.put("premium", 0);
        values.put("hash", "0");
        values.put("firstname", objUser.GetFirstName());
        values.put("lastname", objUser.GetLastName());
        values.put("gender", objUser.GetGender());
        values.put("country", objUser.GetCountry());
        values.put("profession", objUser.GetProfession());
        values.put("university", objUser.GetUniversity());
        values.put("email", objUser.GetEmail());
        values.put("mobile", objUser.GetMobile());
        // ContentValues holds one value per key, so this put replaces the "0" stored for hash
        // earlier.
        values.put("hash", objUser.GetHash());
        database.insert("registration_tab", null, values);
        database.close();
    }


    /**
     * The update has no WHERE clause and applies to every row, which is the single row Register
     * keeps. Gender, email, hash, premium and registered are not part of the update and keep their
     * stored values.
     */
    public void UpdateInfo(User objUser){
        database = dbhandler.getWritableDatabase();
        database.beginTransaction();
        try
        {
            ContentValues values = null;
            values = new ContentValues();
            values.put("firstname", objUser.GetFirstName());
            values.put("lastname", objUser.GetLastName());
            values.put("country", objUser.GetCountry());
            values.put("profession", objUser.GetProfession());
            values.put("university", objUser.GetUniversity());
            values.put("mobile", objUser.GetMobile());
            database.update("registration_tab", values, null, null );
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
            database.close();
        }
    }


    /**
     * Reads only the first row. With an empty table the returned User is a fresh one with none of
     * its setters called, not null.
     */
    public User GetUser(){
        database = dbhandler.getWritableDatabase();
        User objReturn = new User();
        String strSql = "SELECT * FROM registration_tab";
        Cursor cursor = database.rawQuery(strSql, null);
        if (cursor.getCount() > 0){
        if (cursor.moveToNext()){
            objReturn.SetFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
            objReturn.SetLastName(cursor.getString(cursor.getColumnIndex("lastname")));
            objReturn.SetGender(cursor.getString(cursor.getColumnIndex("gender")));
            objReturn.SetCountry(cursor.getString(cursor.getColumnIndex("country")));
            objReturn.SetProfession(cursor.getString(cursor.getColumnIndex("profession")));
            objReturn.SetUniversity(cursor.getString(cursor.getColumnIndex("university")));
            objReturn.SetEmail(cursor.getString(cursor.getColumnIndex("email")));
            objReturn.SetMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            // premium is read as an int (0 or 1 from Register), unlike the other fields, which are
            // read as strings.
            objReturn.SetPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        }
        }

        cursor.close();
        database.close();
        return objReturn;
    }
    /**
     * Removes every row inside a transaction; afterwards isRegistered returns false, and GetHash
     * and GetEmail return "0".
     */
    public void ClearRegistration(){
        database = dbhandler.getWritableDatabase();
        database.beginTransaction();
        try
        {
            database.delete("registration_tab", null, null);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * True when at least one row has registered=1; the query only counts matches and reads no
     * column values.
     */
    public boolean isRegistered(){
        database = dbhandler.getWritableDatabase();
        boolean bReturn = false;
        String strSql = "SELECT 1 FROM registration_tab WHERE registered=1";
        Cursor cursor = database.rawQuery(strSql, null);
        if (cursor.getCount() > 0)
        {
            bReturn = true;
            database.close();
        }
        else{
            bReturn = false;
            database.close();
        }
        cursor.close();
        return bReturn;
    }

    /**
     * Returns the string "0" when the table is empty; otherwise the loop keeps the hash of the
     * last row read.
     */
    public String GetHash(){
        String retHash ="0";
        database = dbhandler.getWritableDatabase();
        String strSql = "SELECT hash FROM registration_tab";

        Cursor cursor = database.rawQuery(strSql, null);
        if (cursor.getCount() > 0){
            while(cursor.moveToNext()) {
                retHash = cursor.getString(cursor.getColumnIndex("hash"));
            }
        }
        cursor.close();
        database.close();
        return retHash;
    }

    /**
     * Same pattern as GetHash: "0" for an empty table, else the email of the last row read.
     */
    public String GetEmail(){
        String retEmail ="0";
        database = dbhandler.getWritableDatabase();
        String strSql = "SELECT email FROM registration_tab";

        Cursor cursor = database.rawQuery(strSql, null);
        if (cursor.getCount() > 0){
            while(cursor.moveToNext()) {
                retEmail = cursor.getString(cursor.getColumnIndex("email"));
            }
        }
        cursor.close();
        database.close();
        return retEmail;
    }

}
