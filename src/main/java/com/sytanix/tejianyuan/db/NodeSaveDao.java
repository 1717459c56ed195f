package com.sytanix.tejianyuan.db;

import android.database.Cursor;

/**
 * The node position last played in each course.
 */
public class NodeSaveDao {

    /** The stored node position, or -1. */
    public int findPosition(String courseId) {
        Cursor c = DbHelper.db().rawQuery("SELECT position FROM node_save WHERE course_id=?", DbHelper.args(courseId));
        int position = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return position;
    }

    public void savePosition(String courseId, int position) {
        DbHelper.db().execSQL("INSERT OR REPLACE INTO node_save(course_id, position) VALUES(?,?)", DbHelper.args(courseId, position));
    }
}
