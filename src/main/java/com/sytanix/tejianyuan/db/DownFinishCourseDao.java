/*
 * Records finished courses as bare ids in down_finish; a course counts as finished exactly when
 * its id row exists.
 */
package com.sytanix.tejianyuan.db;

import android.database.Cursor;

/**
 * Ids of courses whose files have all been downloaded.
 */
public class DownFinishCourseDao {

    public boolean findFinishCourse(String courseId) {
        Cursor c = DbHelper.db().rawQuery("SELECT 1 FROM down_finish WHERE course_id=?", DbHelper.args(courseId));
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public void addFinishCourse(String courseId) {
        // INSERT OR IGNORE makes repeat calls no-ops because course_id is the primary key.
        DbHelper.db().execSQL("INSERT OR IGNORE INTO down_finish(course_id) VALUES(?)", DbHelper.args(courseId));
    }

    public void deleteFinishCourse(String courseId) {
        DbHelper.db().delete("down_finish", "course_id=?", DbHelper.args(courseId));
    }
}
