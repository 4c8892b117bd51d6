/*
 * Each public method opens the database through the helper and runs one query, insert, update or
 * delete. It then closes the database again in a try-with-resources block, so no connection
 * outlives a call. The tables are made once, by onCreate on first open. Records are keyed by their
 * own id. The two lock tables hold one row per locked name or id, which toggleLock adds or
 * deletes.
 */
package com.cylenex.iptv.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylenex.iptv.models.channel.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own SQLite store: the recordings (one row per Record) and the locks set by long press,
 * category names in locked_categories and channel ids in locked_channels. Callers make a new
 * instance where they need one and never close it, so each operation closes the database again.
 */
public class RecordDatabase extends SQLiteOpenHelper {

    /**
     * Name of the database file in the app's databases folder; a new name starts from an empty
     * store.
     */
    private static final String DATABASE_NAME = "records.db";
    /**
     * onUpgrade is empty, so raising this version runs no migration and leaves the tables as they
     * were.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_RECORDS = "records";
    private static final String TABLE_LOCKED_CATEGORIES = "locked_categories";
    private static final String TABLE_LOCKED_CHANNELS = "locked_channels";

    public RecordDatabase(Context context) {
        // The application context keeps the helper from holding an activity alive.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the row id; insertRecord supplies it from the Record.
        db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (id INTEGER PRIMARY KEY, name TEXT, description TEXT, url TEXT,"
                + " img_url TEXT, duration INTEGER, date INTEGER, resume INTEGER, state INTEGER)");
        // The primary keys keep each name and each channel id to at most one row, which toggleLock
        // relies on.
        db.execSQL("CREATE TABLE " + TABLE_LOCKED_CATEGORIES + " (name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + TABLE_LOCKED_CHANNELS + " (id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every stored record, oldest first, finished or not.
     */
    public List<Record> getAllRecords() {
        List<Record> records = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE_RECORDS, null, null, null, null, null, "date")) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // which ends the whole read.
                Record record = new Record(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("description")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url")),
                        cursor.getString(cursor.getColumnIndexOrThrow("img_url")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("date")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("resume")));
                // state is not a constructor argument, so it is set afterwards.
                record.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                records.add(record);
            }
        }
        return records;
    }

    // A record with the same id replaces the stored one.
    public void insertRecord(Record record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("name", record.getName());
        values.put("description", record.getDescription());
        values.put("url", record.getUrl());
        values.put("img_url", record.getImgUrl());
        values.put("duration", record.getDuration());
        values.put("date", record.getDate());
        values.put("resume", record.getResume());
        values.put("state", record.getState());
        try (SQLiteDatabase db = getWritableDatabase()) {
            // CONFLICT_REPLACE deletes the old row and inserts this one, so every column takes the
            // new record's value.
            db.insertWithOnConflict(TABLE_RECORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void deleteRecord(Record record) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // An id with no row deletes nothing and raises no error.
            db.delete(TABLE_RECORDS, "id = ?", new String[]{String.valueOf(record.getId())});
        }
    }

    public void updateRecordState(Record record) {
        ContentValues values = new ContentValues();
        values.put("state", record.getState());
        // Only the state column changes; an id with no row updates nothing and creates no row.
        updateRecord(record, values);
    }

    public void updateRecordDuration(Record record) {
        ContentValues values = new ContentValues();
        values.put("duration", record.getDuration());
        updateRecord(record, values);
    }

    private void updateRecord(Record record, ContentValues values) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update(TABLE_RECORDS, values, "id = ?", new String[]{String.valueOf(record.getId())});
        }
    }

    public boolean isCategoryLocked(String categoryName) {
        return isLocked(TABLE_LOCKED_CATEGORIES, "name", categoryName);
    }

    /**
     * Locks the category when it is open and opens it when locked. Returns true when it is now locked.
     */
    public boolean toggleCategoryLock(String categoryName) {
        return toggleLock(TABLE_LOCKED_CATEGORIES, "name", categoryName);
    }

    public boolean isChannelLocked(String channelId) {
        return isLocked(TABLE_LOCKED_CHANNELS, "id", channelId);
    }

    // Returns true when the channel is now locked.
    public boolean toggleChannelLock(String channelId) {
        return toggleLock(TABLE_LOCKED_CHANNELS, "id", channelId);
    }

    /**
     * The ids of the locked channels, unsorted.
     */
    public String[] getLockedChannelIds() {
        List<String> ids = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(TABLE_LOCKED_CHANNELS, new String[]{"id"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 0 is id, the only column asked for.
                ids.add(cursor.getString(0));
            }
        }
        return ids.toArray(new String[0]);
    }

    private boolean isLocked(String table, String column, String key) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(table, new String[]{column}, column + " = ?", new String[]{key}, null, null, null)) {
            // moveToFirst is true when at least one row matched the key.
            return cursor.moveToFirst();
        }
    }

    private boolean toggleLock(String table, String column, String key) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // delete returns the number of rows removed, here 0 or 1 because of the primary key.
            // For example, the first toggle of a channel deletes nothing, inserts a row and
            // returns true; the second deletes that row and returns false.
            if (db.delete(table, column + " = ?", new String[]{key}) > 0) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(column, key);
            db.insert(table, null, values);
            return true;
        }
    }
}
