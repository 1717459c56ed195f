package gtpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.sytanix.tejianyuan.MyApplication;

/**
 * Stand-in for the push SDK's service: a plain service that hands what it is started with to
 * MyApplication's push handler, the extra "payload" as message 0 and "clientid" as message 1.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            send(0, intent.getStringExtra("payload"));
            send(1, intent.getStringExtra("clientid"));
        }
        return START_NOT_STICKY;
    }

    private void send(int what, String text) {
        if (text != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = text;
            MyApplication.sendMessage(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
