/*
 * Keeps id/name rows in one SQLite table that SQLiteOpenHelper creates on first open and rebuilds
 * on a schema version change. addEvent and deleteEvent write rows keyed by the Event's id, and
 * getEvent reads one row back as a Sports, so a sport added as an Event comes back as the other
 * model type.
 */
package com.evtania.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtania.Model.Event;
import com.evtania.Model.Sports;

/**
 * The favourite sports, kept in an SQLite table so they survive a restart.
 */
public class SportsDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sports.db";
    private static final String TABLE_EVENTS = "events";

    public SportsDatabaseHelper(Context context) {
        // Schema version 1: raising it runs onUpgrade, which drops the table and every stored row
        // with it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);
    }

    public void addEvent(Event event) {
        ContentValues values = new ContentValues();
        // The id text must parse as an integer, or NumberFormatException is thrown before anything
        // is written; CONFLICT_REPLACE makes a repeated id overwrite the stored name instead of
        // failing or adding a second row.
        values.put("id", Integer.parseInt(event.getId()));
        values.put("name", event.getName());
        getWritableDatabase().insertWithOnConflict(TABLE_EVENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteEvent(Event event) {
        getWritableDatabase().delete(TABLE_EVENTS, "id = ?", new String[]{event.getId()});
    }

    /** The favourite with this id, or null when the sport is not a favourite. */
    public Sports getEvent(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, new String[]{"id", "name"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // An id with no row yields null; the finally block closes the cursor on both paths.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Sports sports = new Sports();
            sports.setId(cursor.getInt(0));
            sports.setName(cursor.getString(1));
            return sports;
        } finally {
            cursor.close();
        }
    }
}
