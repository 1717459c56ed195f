/*
 * Downloads the file at a URL into Filehelper's data directory on its own thread. It reports only
 * by writing into the shared NotifyHandler, which NotifyThread polls. A download length of -1
 * marks failure at any stage. The file length, and on success the local path, are set so the
 * poller can detect completion. The running byte count lives in a field, so each instance is meant
 * to run once.
 */
package version;

import android.content.Context;

import com.sytanix.tejianyuan.utils.Filehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {


    private InputStream inputStream;
    private URLConnection connection;
    private Context mContext;
    private NotifyHandler mNotifyHandler;
    private OutputStream outputStream;
    private int fileLength, downloadFileLength;
    private String url;

    public DownloadThread(Context context, NotifyHandler notifyHandler, String url) {
        this.mContext = context;
        this.mNotifyHandler = notifyHandler;
        this.url = url;

    }


    @Override
    public void run() {
        DownFile(url);

    }

    private void DownFile(String urlString) {
        URL url;

        try {
            url = new URL(urlString);
            connection = url.openConnection();
            if (connection.getReadTimeout() == 15) {
                mNotifyHandler.setDownloadFileLength(-1);
                return;
            }
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            mNotifyHandler.setDownloadFileLength(-1);
            return;
        }

        // The local name is the URL text after the last '/', so a URL ending in /app.apk is saved
        // as app.apk. An existing file of that name is overwritten from the start.
        String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
        String localFilePath = Filehelper.getDataPath() + filename;
        File file = new File(localFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                mNotifyHandler.setDownloadFileLength(-1);
                return;
            }
        }

        try {
            outputStream = new FileOutputStream(file);
            fileLength = connection.getContentLength();
            int length;
            byte[] btFile = new byte[1024];
            // An unknown length (-1) counts as done only once every byte is in.
            mNotifyHandler.setFilelength(fileLength > 0 ? fileLength : Integer.MAX_VALUE);
            while ((length = inputStream.read(btFile)) != -1) {
                outputStream.write(btFile, 0, length);
                downloadFileLength += length;
                mNotifyHandler.setDownloadFileLength(downloadFileLength);
            }
            outputStream.flush();
            outputStream.close();
            // Lowering the target to the bytes actually read lets NotifyThread's at-least-length
            // check pass. For example, 40960 read gives 40960 >= 40960.
            if (fileLength <= 0) {
                mNotifyHandler.setFilelength(downloadFileLength);
            }
            // The path is published only after the stream is flushed and closed.
            mNotifyHandler.setLocalFilePath(localFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            mNotifyHandler.setDownloadFileLength(-1);
            try {
                outputStream.close();
            } catch (Exception ignored) {
            }
        }

    }
}
