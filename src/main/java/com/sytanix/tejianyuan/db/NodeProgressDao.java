/*
 * Reads and writes per-node play positions in node_progress. Neither write method does both an
 * insert and an update, so the caller chooses addNodeProgress or updateNodeProgress.
 */
package com.sytanix.tejianyuan.db;

import android.database.Cursor;

/**
 * Local play position (ms) of each node of a course.
 */
public class NodeProgressDao {

    /** The stored position in ms, or -1. */
    public int findNodeProgress(String courseId, String nodeId) {
        Cursor c = DbHelper.db().rawQuery("SELECT progress FROM node_progress WHERE course_id=? AND node_id=?",
                DbHelper.args(courseId, nodeId));
        // Takes the first matching row; user_name is not part of the lookup, so a row stored for
        // any user can be returned.
        int progress = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return progress;
    }

    public void addNodeProgress(String userName, String courseId, String nodeId, int progress) {
        // Always inserts a new row, even when one already exists for this course and node.
        DbHelper.db().execSQL("INSERT INTO node_progress(user_name, course_id, node_id, progress) VALUES(?,?,?,?)",
                DbHelper.args(userName, courseId, nodeId, progress));
    }

    public void updateNodeProgress(String courseId, String nodeId, int progress) {
        DbHelper.db().execSQL("UPDATE node_progress SET progress=? WHERE course_id=? AND node_id=?",
                DbHelper.args(progress, courseId, nodeId));
    }
}
