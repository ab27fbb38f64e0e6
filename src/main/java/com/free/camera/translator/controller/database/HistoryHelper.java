/*
 * Stores translation history in a local SQLite table through one process-wide helper. Callers get
 * the helper from getInstance, then insert History rows, read them all back, or delete one or all
 * of them. Each call opens the database itself through getWritableDatabase or getReadableDatabase.
 * The table layout in onCreate fixes the column order that getAll reads by position, so the two
 * must change together.
 */
package com.free.camera.translator.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.free.camera.translator.model.History;

import java.util.ArrayList;

public class HistoryHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "translate_history.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * table and all saved history before recreating it empty.
     */
    private static final int SCHEMA_VERSION = 1;

    private static final String TABLE_NAME = "tbl_history";
    private static final String ID = "id";
    private static final String IN_CODE = "in_code";
    private static final String IN_TEXT = "in_text";
    private static final String OUT_CODE = "out_code";
    private static final String OUT_TEXT = "out_text";

    /**
     * Set once by getInstance and reused for the life of the process.
     */
    private static HistoryHelper instance;

    private HistoryHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls share one instance. It keeps the application
     * context of the first call, never an activity.
     */
    public static synchronized HistoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                IN_CODE + " TEXT NOT NULL, " +
                IN_TEXT + " TEXT NOT NULL, " +
                OUT_CODE + " TEXT NOT NULL, " +
                OUT_TEXT + " TEXT NOT NULL);";
        db.execSQL(sqlCommand);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sqlCommand = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sqlCommand);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. The id held by history is ignored because
     * AUTOINCREMENT assigns one, and the object is not updated with it.
     */
    public long insert(History history) {
        SQLiteDatabase dbWrite = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(IN_CODE, history.getInCode());
        cv.put(IN_TEXT, history.getInText());
        cv.put(OUT_CODE, history.getOutCode());
        cv.put(OUT_TEXT, history.getOutText());
        return dbWrite.insert(TABLE_NAME, null, cv);
    }


    public ArrayList<History> getAll() {
        ArrayList<History> list = new ArrayList<>();
        SQLiteDatabase dbRead = getReadableDatabase();
        String sqlCommand = "SELECT * FROM " + TABLE_NAME;
        Cursor result = dbRead.rawQuery(sqlCommand, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        result.moveToFirst();
        while (!result.isAfterLast()) {
            // Indexes 0 to 4 follow the column order of the CREATE TABLE in onCreate, which is the
            // order SELECT * returns.
            int id = result.getInt(0);
            String inCode = result.getString(1);
            String inText = result.getString(2);
            String outCode = result.getString(3);
            String outText = result.getString(4);
            list.add(new History(id, inCode, inText, outCode, outText));
            result.moveToNext();
        }
        result.close();
        return list;
    }

    public boolean delete(History history) {
        SQLiteDatabase dbWrite = getWritableDatabase();
        // Matches on id alone, so the History must carry its database id, as the ones from getAll
        // do. Returns true when at least one row was removed.
        return dbWrite.delete(TABLE_NAME, ID + "=?",
                new String[]{history.getId() + ""}) > 0;
    }

    public int deleteAll() {
        // A null where clause removes every row; returns the number deleted.
        return getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
