/*
 * Polls the shared NotifyHandler once a second and turns its counters into status codes sent
 * through Filehelper.sendMsg. It sends -1 on failure, 0 before any bytes arrive, 1 while
 * downloading, and 2 once the downloaded length reaches the file length. It stops after sending -1
 * or 2.
 */
package version;

import android.content.Context;

import com.sytanix.tejianyuan.utils.Filehelper;

public class NotifyThread extends Thread {
    private Context mContext;
    private NotifyHandler mNotifyHandler;

    public NotifyThread(Context context, NotifyHandler notifyHandler) {
        this.mContext = context;
        this.mNotifyHandler = notifyHandler;
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (mNotifyHandler.getDownloadFileLength() == -1) {
                    Filehelper.sendMsg(-1, mNotifyHandler);
                    return;
                }

                if (mNotifyHandler.getDownloadFileLength() == 0) {
                    Filehelper.sendMsg(0, mNotifyHandler);
                } else if (mNotifyHandler.getDownloadFileLength() >= mNotifyHandler.getFilelength()) {
                    Filehelper.sendMsg(2, mNotifyHandler);
                    return;
                } else {
                    Filehelper.sendMsg(1, mNotifyHandler);
                }
                // Any exception, including an interrupted sleep, is printed and polling continues.
                sleep(1000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
