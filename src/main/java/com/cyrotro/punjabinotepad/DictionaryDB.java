/*
 * Keeps words and their visit counts in one SQLite table through DictionaryDBHelper. open() must
 * run first: it gets the writable database and has the helper create the table if needed, and
 * every query and insert then uses that handle. The query methods return cursors over SlNo, Word
 * and VisitCount in that order, which the COL_ indexes address, and the caller closes them.
 * insertRow builds an upsert from an exact word lookup followed by either an insert or an update.
 */
package com.cyrotro.punjabinotepad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DictionaryDB {
    private static final String KEY_SLNO = "SlNo";
    private static final String KEY_WORD = "Word";
    private static final String KEY_VISIT_COUNT = "VisitCount";

    private static final String DB_NAME = "dictionary";

    private static final int DATABASE_VERSION = 1;
    private DictionaryDBHelper dictionaryDBHelper;
    private SQLiteDatabase dictionaryDB;
    private final Context context;
    private String sDictionaryDbName = null;
    private String sDictionaryDbTableName = null;

    // key field numbers
    public static final int COL_SLNO = 0;
    public static final int COL_WORD = 1;
    public static final int COL_VISIT_COUNT = 2;
    /**
     * The number of columns in each projection used here, one past the last index.
     */
    public static final int COL_COUNT = 3;

    /**
     * Only stores the context and builds the helper; no database is opened until open().
     */
    public DictionaryDB(Context context) {
        sDictionaryDbName = "dictionary.db";
        sDictionaryDbTableName = DB_NAME;
        this.context = context;
        dictionaryDBHelper = new DictionaryDBHelper(this.context);
    }

    /**
     * Any SQLException, including the SQLiteException raised when the file cannot be opened, is
     * caught, so a failure shows up only as a false result.
     */
    public boolean open() throws SQLiteException {
        boolean ok = false;
        try {
            dictionaryDB = dictionaryDBHelper.getWritableDatabase();
            if (dictionaryDB != null) {
                // This runs on every open, and the helper catches the error raised when the table
                // already exists, so existing rows stay.
                dictionaryDBHelper.createDBExplicitly(dictionaryDB);
                ok = true;
            }
        } catch (SQLException ex) {

        }
        return ok;
    }

    /**
     * Each handle is closed only if present, so before open() only the helper is closed.
     */
    public void close() {
        if (dictionaryDB != null) {
            dictionaryDB.close();
        }
        if (dictionaryDBHelper != null) {
            dictionaryDBHelper.close();
        }
    }

    public Cursor getAllRows() {
        return dictionaryDB.query(sDictionaryDbTableName, new String[]{KEY_SLNO, KEY_WORD, KEY_VISIT_COUNT,}, null, null, null, null, null);
    }

    public Cursor getOneRow(String strWord) {
        // An exact, case-sensitive match, so "ab" matches neither "cab" nor "AB".
        String sWhere = KEY_WORD + " = ?";
        Cursor cursor = dictionaryDB.query(sDictionaryDbTableName, new String[]{KEY_SLNO, KEY_WORD, KEY_VISIT_COUNT,}, sWhere, new String[]{strWord}, null, null, null);
        return cursor;
    }

    /**
     * Looks up by SlNo, passing the number as a bound string argument.
     */
    public Cursor getOneRow(int itemId) {
        String sWhere = KEY_SLNO + " = ?";
        Cursor cursor = dictionaryDB.query(sDictionaryDbTableName, new String[]{KEY_SLNO, KEY_WORD, KEY_VISIT_COUNT,}, sWhere, new String[]{String.valueOf(itemId)}, null, null, null);
        return cursor;
    }

    public long getNoOfEntries() {
        long numRows = 0;
        try {
            // A failed count returns 0, the same as an empty table.
            numRows = DatabaseUtils.queryNumEntries(dictionaryDB, sDictionaryDbTableName);
        } catch (SQLException sqlEx) {

        }
        return numRows;
    }

    /**
     * Inserts the word with the given count if the exact lookup finds nothing. Otherwise it
     * overwrites the count of the found row, only when that count differs.
     * Returns false only before open().
     */
    public boolean insertRow(String strWord, int iVisitCount) {
        if (dictionaryDB == null) return false;
        // first get the item if it exists
        Cursor cursUpdate = getOneRow(strWord);
        // The cursor starts before the first row, so it is moved onto it before getInt reads the
        // stored count. If several rows hold the same word, only the first is read and updated.
        cursUpdate.moveToFirst();
        int iRecCount = cursUpdate.getCount();
        if (iRecCount == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_WORD, strWord);
            values.put(KEY_VISIT_COUNT, iVisitCount);
            dictionaryDB.beginTransaction();
            try {
                // SlNo is left out so SQLite assigns it, since the column is an INTEGER PRIMARY
                // KEY.
                dictionaryDB.insert(sDictionaryDbTableName, null, values);
                dictionaryDB.setTransactionSuccessful();
            } finally {
                dictionaryDB.endTransaction();
            }
            // record not found , so add new
        } else {
            // record found, so update
            int iDBVisitCount = cursUpdate.getInt(COL_VISIT_COUNT);
            // Example: a stored count of 3 and a new count of 3 write nothing, while a new count
            // of 5 overwrites the 3, and SlNo and Word stay as they were.
            if (iDBVisitCount != iVisitCount) {
                ContentValues values = new ContentValues();
                // The update hits only the found row, whose SlNo it keeps.
                values.put(KEY_SLNO, cursUpdate.getInt(COL_SLNO));
                values.put(KEY_WORD, strWord);
                values.put(KEY_VISIT_COUNT, iVisitCount);
                dictionaryDB.beginTransaction();
                try {
                    String sqlWhere = KEY_SLNO + " = ?";
                    String[] sqlArgs = {String.valueOf(cursUpdate.getInt(COL_SLNO))};
                    dictionaryDB.update(sDictionaryDbTableName, values, sqlWhere, sqlArgs);
                    dictionaryDB.setTransactionSuccessful();
                } finally {
                    dictionaryDB.endTransaction();
                }
            }
        }
        cursUpdate.close();
        return true;
    }

    /**
     * Copies FROM + DBNAME to TO + DBNAME in 1024-byte chunks and creates the TO folders first.
     * The parts are joined with no separator added, so both folder paths must end in one. Errors
     * are logged, not thrown.
     */
    private void copyFile(String FROM, String DBNAME, String TO) {
        try {
            // check extraction folder
            File xDir = new File(TO);
            if (!xDir.exists()) {
                xDir.mkdirs();
            }
            InputStream myInput;
            myInput = new FileInputStream(FROM + DBNAME);
            String outFileName = TO + DBNAME;
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
        } catch (FileNotFoundException FNF) {
            Log.e("Punjabi Notepad", FNF.getMessage());
        } catch (Exception IOE) {
            Log.e("Punjabi Notepad", IOE.getMessage());
        }
    }

}
