/*
 * Stores each downloaded course as one down_course row holding the user name, the course name and
 * the whole CourseInfo as Gson JSON, and rebuilds CourseInfo objects from that JSON on read. The
 * course's file list is handled by DownFileDao and linked by the course id written into each file
 * row.
 */
package com.sytanix.tejianyuan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded courses of each user, with the course info stored as JSON.
 */
public class DownCourseIndoDao {
    private final Gson gson = new Gson();

    public CourseInfo findCourseInfo(String courseId) {
        Cursor c = DbHelper.db().rawQuery("SELECT course_info FROM down_course WHERE course_id=?", DbHelper.args(courseId));
        // Returns null when no row matches the id.
        CourseInfo info = c.moveToFirst() ? gson.fromJson(c.getString(0), CourseInfo.class) : null;
        c.close();
        return info;
    }

    public List<CourseInfo> findCourseList(String userName) {
        List<CourseInfo> list = new ArrayList<>();
        // Rows are ordered by rowid; replace() deletes and reinserts a row, so a course saved
        // again moves to the end.
        Cursor c = DbHelper.db().rawQuery("SELECT course_info FROM down_course WHERE user_name=? ORDER BY rowid", DbHelper.args(userName));
        while (c.moveToNext()) {
            list.add(gson.fromJson(c.getString(0), CourseInfo.class));
        }
        c.close();
        return list;
    }

    /** The files of a course, or null when none is recorded. */
    public List<DownFileInfo> findCourseInfoList(String courseId) {
        List<DownFileInfo> list = DownFileDao.query("course_id=?", DbHelper.args(courseId));
        return list.isEmpty() ? null : list;
    }

    public void insertDownCoureseInfo(String userName, String courseId, CourseInfo info, List<DownFileInfo> files) {
        ContentValues values = new ContentValues();
        values.put("course_id", String.valueOf(courseId));
        values.put("user_name", String.valueOf(userName));
        values.put("course_name", info.getCourseName());
        values.put("course_info", gson.toJson(info));
        // replace() overwrites an existing row with the same course id, so inserting a course
        // twice leaves one row.
        DbHelper.db().replace("down_course", null, values);
        DownFileDao downFileDao = new DownFileDao();
        for (DownFileInfo file : files) {
            // Writes the course id onto each file before saving it, which is how
            // findCourseInfoList and the finish check find the file later.
            file.setCourseId(courseId);
            downFileDao.saveDownFileInfo(file);
        }
    }

    public void updateDownCoureseInfo(String courseId, CourseInfo info) {
        ContentValues values = new ContentValues();
        values.put("course_info", gson.toJson(info));
        // Only the JSON column changes; the user name and course name stay as first inserted.
        DbHelper.db().update("down_course", values, "course_id=?", DbHelper.args(courseId));
    }

    public void deleteDownInfoByName(String courseId) {
        // Removes only the course row; the course's down_file and down_finish rows are left to
        // their own DAOs.
        DbHelper.db().delete("down_course", "course_id=?", DbHelper.args(courseId));
    }
}
