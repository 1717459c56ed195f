/*
 * Persists each DownFileInfo as one down_file row keyed by getKey() and reads rows back into new
 * objects. Each write is an upsert done in two statements. Reads merge the stored values with the
 * live entries the download manager keeps in MyApplication.downMap.
 */
package com.sytanix.tejianyuan.db;

import android.database.Cursor;

import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Download files, keyed by courseName + downName.
 */
public class DownFileDao {

    public void saveDownFileInfo(DownFileInfo info) {
        // Creates an empty row only when the key is new, so the UPDATE below always has a row to
        // fill.
        DbHelper.db().execSQL("INSERT OR IGNORE INTO down_file(file_key) VALUES(?)", new Object[]{info.getKey()});
        // A record without a course id keeps the id stored by DownCourseIndoDao.
        DbHelper.db().execSQL("UPDATE down_file SET course_id=COALESCE(?,course_id), course_name=?, down_name=?, node_name=?,"
                        + " url=?, path=?, state=?, progress=?, total_size=?, down_size=? WHERE file_key=?",
                new Object[]{info.getCourseId(), info.getCourseName(), info.getDownName(), info.getNodeName(), info.getUrl(),
                        info.getPath(), info.getState(), info.getProgress(), info.getTotalSize(), info.getDownSize(), info.getKey()});
    }

    public DownFileInfo findDownFileInfo(String key) {
        List<DownFileInfo> list = query("file_key=?", DbHelper.args(key));
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DownFileInfo> findAll() {
        // A null where clause with null args reads the whole table.
        return query(null, null);
    }

    public void deleteDownFileInfo(String courseName) {
        // Deletes every file of a course, matched by course name rather than by id.
        DbHelper.db().delete("down_file", "course_name=?", DbHelper.args(courseName));
    }

    /** Reads files in insertion order; a file this run knows keeps its live state, one running when the app stopped reads as paused. */
    static List<DownFileInfo> query(String where, String[] args) {
        List<DownFileInfo> list = new ArrayList<>();
        Cursor c = DbHelper.db().query("down_file", null, where, args, null, null, "rowid");
        while (c.moveToNext()) {
            DownFileInfo info = new DownFileInfo();
            info.setCourseId(c.getString(c.getColumnIndex("course_id")));
            info.setCourseName(c.getString(c.getColumnIndex("course_name")));
            info.setDownName(c.getString(c.getColumnIndex("down_name")));
            info.setNodeName(c.getString(c.getColumnIndex("node_name")));
            info.setUrl(c.getString(c.getColumnIndex("url")));
            info.setPath(c.getString(c.getColumnIndex("path")));
            // Looked up only after courseName and downName are set, because getKey() joins those
            // two.
            DownFileInfo live = MyApplication.downMap.get(info.getKey());
            // Trace: with no live entry, a stored 1 or 3 gives 2 and a stored 4 gives 4; a live
            // entry's state always wins over the stored one.
            info.setState(live != null ? live.getState() : c.getInt(c.getColumnIndex("state")) == 4 ? 4 : 2);
            info.setProgress(c.getInt(c.getColumnIndex("progress")));
            // Sizes are read as long, so files over 2 GB keep exact byte counts.
            info.setTotalSize(c.getLong(c.getColumnIndex("total_size")));
            info.setDownSize(c.getLong(c.getColumnIndex("down_size")));
            list.add(info);
        }
        c.close();
        return list;
    }
}
