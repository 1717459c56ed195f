package com.sytanix.tejianyuan.db;

import android.database.Cursor;

/**
 * Local play position (ms) of single-video courses.
 */
public class NstdcProgressDao {

    /** The stored position in ms, or -1. */
    public int findProgress(String courseId) {
        Cursor c = DbHelper.db().rawQuery("SELECT progress FROM nstdc_progress WHERE course_id=?", DbHelper.args(courseId));
        int progress = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return progress;
    }

    public void saveProgress(String courseId, int progress) {
        DbHelper.db().execSQL("INSERT OR REPLACE INTO nstdc_progress(course_id, progress) VALUES(?,?)", DbHelper.args(courseId, progress));
    }
}
