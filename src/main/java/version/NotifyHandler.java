package version;

import android.os.Handler;
import android.os.Message;

/**
 * Holds the download's lengths and path, written by DownloadThread, and turns NotifyThread's
 * messages into DownloadCallBack calls: 0 not started, 1 progress, 2 done, -1 failed.
 */
public class NotifyHandler extends Handler {
    private final DownloadCallBack callBack;
    private volatile int downloadFileLength;
    private volatile int filelength;
    private volatile String localFilePath;
    private boolean started;

    public NotifyHandler(DownloadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // NotifyThread repeats 0 until bytes arrive; the callback starts once.
                if (!started) {
                    started = true;
                    callBack.onStart();
                }
                break;
            case 1:
                callBack.onLoading(filelength, downloadFileLength);
                break;
            case 2:
                // The last bytes can be counted before DownloadThread sets the path.
                if (downloadFileLength == -1) {
                    callBack.onFail(new Exception("download failed"));
                } else if (localFilePath == null) {
                    sendEmptyMessageDelayed(2, 100);
                } else {
                    callBack.onComplete(localFilePath);
                }
                break;
            case -1:
                callBack.onFail(new Exception("download failed"));
                break;
            default:
                break;
        }
    }

    public int getDownloadFileLength() {
        return downloadFileLength;
    }

    public void setDownloadFileLength(int downloadFileLength) {
        this.downloadFileLength = downloadFileLength;
    }

    public int getFilelength() {
        return filelength;
    }

    public void setFilelength(int filelength) {
        this.filelength = filelength;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
