/*
 * Checks for mounted external storage and turns a picked file's Uri into a local path.
 */
package com.sytanix.tejianyuan.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class FileUtil {

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 由选择文件返回的 Uri 得到本地文件路径 */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already holds the path. Other Uris are looked up through the content
        // resolver's DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // Returns null when the query gives no cursor or the cursor has no rows.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
