/*
 * Storage helpers. A lazily created shared instance serves the instance methods; the static
 * methods give a download directory under external storage and send empty Handler messages. The
 * instance methods report free internal space, delete recursively and count files by extension.
 */
package com.sytanix.tejianyuan.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.File;

public class Filehelper {
    private static Filehelper instance;

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized Filehelper getInstance() {
        if (instance == null) {
            instance = new Filehelper();
        }
        return instance;
    }

    /** 安装包下载目录，以 "/" 结尾 */
    public static String getDataPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "tejianyuan");
        // Creates the directory if it is missing. The returned path ends in "/" so a file name can
        // be appended directly.
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static void sendMsg(int what, Handler handler) {
        handler.sendEmptyMessage(what);
    }

    public long getAvailableInternalMemorySize(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        // Free blocks times block size, in bytes: 1000 blocks of 4096 bytes give 4096000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** 删除文件或整个目录 */
    public void deleteAllFiles(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. listFiles
        // is null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        file.delete();
    }

    public String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // With no dot the whole name comes back: "video" gives "video", and "a.b.mp4" gives "mp4".
        return dot > -1 ? filename.substring(dot + 1) : filename;
    }

    public boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /** 目录下扩展名为 ext 的文件数 */
    public int GetMp4Num(String dir, String ext) {
        int num = 0;
        // A missing directory gives null here, and so a count of zero.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                // Only regular files directly in this directory count, and the extension must
                // match exactly, case included.
                if (f.isFile() && ext.equals(getExtensionName(f.getName()))) {
                    num++;
                }
            }
        }
        return num;
    }
}
