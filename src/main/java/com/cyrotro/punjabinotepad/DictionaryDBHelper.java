/*
 * Opens or creates the SQLite file dictionary.db at version 1 and defines the single dictionary
 * table with SlNo, Word and VisitCount. Upgrades and downgrades both rerun onCreate. Its CREATE
 * TABLE fails quietly once the table exists, so rows survive and the schema is never altered.
 * createDBExplicitly repeats the same steps, and DictionaryDB.open calls it on every open.
 */
package com.cyrotro.punjabinotepad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DictionaryDBHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    private Context _context;

    private static final String KEY_SLNO = "SlNo";
    private static final String KEY_WORD = "Word";
    private static final String KEY_VISIT_COUNT = "VisitCount";

    private static final String DB_NAME = "dictionary";

    public DictionaryDBHelper(Context context) {
        super(context, DB_NAME + ".db", null, DB_VERSION);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SlNo as INTEGER PRIMARY KEY is the rowid, so an insert without it gets a new number.
        String strCreateQuery = "CREATE TABLE " + DB_NAME + " (" + KEY_SLNO + " INTEGER PRIMARY KEY," + KEY_WORD + " TEXT," + KEY_VISIT_COUNT + " INTEGER)";
        try {
            db.execSQL(strCreateQuery);
        } catch (SQLiteException sqlEx) {
        }
        //check which tables exist in the database
        String strQuery = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
        // The cursor walks the table list without reading it.
        Cursor c = db.rawQuery(strQuery, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                c.moveToNext();
            }
        }
        c.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this keeps SQLiteOpenHelper from throwing on a lower stored version. The call
        // ends in onCreate, just like an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void createDBExplicitly(SQLiteDatabase db) {
        String strCreateQuery = "CREATE TABLE " + DB_NAME + " (" + KEY_SLNO + " INTEGER PRIMARY KEY," + KEY_WORD + " TEXT," + KEY_VISIT_COUNT + " INTEGER)";
        try {
            // Throws SQLiteException when the table already exists, and catching it lets this run
            // on every open.
            db.execSQL(strCreateQuery);
        } catch (SQLiteException sqlEx) {
        }
        //check which tables exist in the database
        String strQuery = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
        Cursor c = db.rawQuery(strQuery, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                c.moveToNext();
            }
        }
        c.close();
    }
}
