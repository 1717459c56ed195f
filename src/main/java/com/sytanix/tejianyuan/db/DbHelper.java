/*
 * Opens one SQLite file at schema version 1 through a lazily built singleton helper and hands
 * every caller the same writable database. onCreate lays out six tables the first time the file is
 * created. Four of them are keyed by course id, down_file is keyed by file_key, and node_progress
 * has no key.
 */
package com.sytanix.tejianyuan.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytanix.tejianyuan.MyApplication;

/**
 * The one database of downloads and local study progress, shared by the DAOs.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper helper;

    private DbHelper() {
        super(MyApplication.getContext(), "tejianyuan.db", null, 1);
    }

    /**
     * The first call builds the helper and opens the file, running onCreate if the file is new;
     * later calls return the cached open database.
     */
    public static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new DbHelper();
        }
        return helper.getWritableDatabase();
    }

    /** Bind args as text; a null value is bound as "null", the same on write and read. */
    static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value goes through String.valueOf, so an int 42 is bound as "42".
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE down_course(course_id TEXT PRIMARY KEY, user_name TEXT, course_name TEXT, course_info TEXT)");
        db.execSQL("CREATE TABLE down_file(file_key TEXT PRIMARY KEY, course_id TEXT, course_name TEXT, down_name TEXT,"
                + " node_name TEXT, url TEXT, path TEXT, state INTEGER, progress INTEGER, total_size INTEGER, down_size INTEGER)");
        db.execSQL("CREATE TABLE down_finish(course_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE nstdc_progress(course_id TEXT PRIMARY KEY, progress INTEGER)");
        // Unlike the other tables, node_progress has no primary key, so no rule at table level
        // prevents two rows for one course and node.
        db.execSQL("CREATE TABLE node_progress(user_name TEXT, course_id TEXT, node_id TEXT, progress INTEGER)");
        db.execSQL("CREATE TABLE node_save(course_id TEXT PRIMARY KEY, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
