/*
 * Checks a remote plain-text update record against the installed version name and tells the user
 * the result. startCheck and start_inspect_Check each fetch the record on a new thread through
 * down_file, which buffers the whole response and hands non-empty text to the handler as a what-0
 * message. The handler runs on the looper the object was built on. It splits the text on ';' and
 * compares versions with compareVersion, then shows showDialog or a toast. isSettingCheck is set
 * only by start_inspect_Check and picks the dialog layout.
 */
package version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.tejianyuan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CheckVersion {

    private Context context;
    private int fileSize;
    /**
     * 1 selects the settings-screen layout in showDialog. Any other value, including the default
     * 0, selects the home-screen layout. A value set by start_inspect_Check stays for later
     * startCheck calls.
     */
    private int isSettingCheck;//是否是设置界面检测

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object. That thread needs a looper, normally the UI thread, for the Toast and dialog calls
     * below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                String ver = msg.getData().getString("ver");
                // The expected text is 'version;message'. Example: '1.10;Fixes' against installed
                // '1.9' gives vers[0]='1.10', compareVersion returns 1, and the dialog shows
                // 'Fixes'. Newer text without ';' shows nothing. Text that is not newer gives the
                // toast.
                String[] vers = ver.split(";");
                if (compareVersion(vers[0], systemVerName()) > 0) {
                    if (vers.length > 1) {
                        showDialog(vers[0], vers[1].trim());
                    }
                } else {
                    Toast.makeText(context, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public CheckVersion(Context context) {
        this.context = context;
    }

    public void startCheck() {

        new Thread() {
            public void run() {
                try{
                    down_file("https://updates.example:8080/update/tejianyuan/androidupdate_new.ini", "/sdcard/");
                }catch (Exception e){
                   e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Does the same fetch as startCheck, but first records the mode so the dialog built later on
     * the handler's thread uses the matching layout.
     */
    public void start_inspect_Check(int isSettingCheck) {
        this.isSettingCheck = isSettingCheck;
        new Thread() {
            public void run() {
                try{
                    down_file("https://updates.example:8080/update/tejianyuan/androidupdate_new.ini", "/sdcard/");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the worker thread. The body is read 1 KB at a time into memory, decoded with the
     * platform default charset, and passed on untrimmed.
     */
    public void down_file(String url, String path) throws IOException {
        InputStream inputStream;
        URL urls = new URL(url);
        URLConnection urlconn = urls.openConnection();
        urlconn.connect();
        try {
            inputStream = urlconn.getInputStream();
        } catch (Exception ex) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            return;
        }

        fileSize = urlconn.getContentLength();
        if (fileSize <= 0) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
        if (inputStream == null) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
        byte[] st = new byte[1024];
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int len;
        while ((len = inputStream.read(st)) != -1) text.write(st, 0, len);
        sendMsg(text.toString());


        try {
            inputStream.close();
        } catch (Exception ex) {
            Log.e("tag", "error: " + ex.getMessage(), ex);
        }

    }

    /**
     * An empty body is dropped, so the handler never splits an empty string. Whitespace-only text
     * still goes through.
     */
    private void sendMsg(String text) {
        if (text.equals("")) {
            return;
        }
        Message msg = new Message();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putString("ver", text);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /** Compares dotted versions part by part as numbers, so 1.10 is newer than 1.9. */
    static int compareVersion(String ver, String other) {
        String[] a = ver.trim().split("\\."), b = other.trim().split("\\.");
        for (int i = 0; i < a.length || i < b.length; i++) {
            String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
            // Parts of different length are ordered by length, and equal lengths by string order.
            // For digit strings without leading zeros this matches numeric order; for example '10'
            // vs '9' gives 2-1=1. A missing part counts as '0', so '1.0' equals '1'.
            int d = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Returns an empty string if the lookup fails. compareVersion then sees one empty part, so any
     * non-empty remote version such as '1.0' counts as newer, because its first part is longer.
     */
    public String systemVerName() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void showDialog(String ver, String mess) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        // show() must come before setContentView. AlertDialog builds its own content when first
        // shown, and setting the layout afterwards replaces it.
        dialog.show();
        Window window = dialog.getWindow();

        // Both branches use the same layout. The settings branch also shows set_check, hides
        // automatic_check, and wires btn_set_confim and btn_cancel instead of btn_confim.
        if(isSettingCheck!=1){//主页检测
            window.setContentView(R.layout.dialog_playnextnode);
            TextView title = (TextView) window.findViewById(R.id.dialog_title);
            title.setText("版本更新提示");
            TextView content = (TextView) window.findViewById(R.id.dialog_content);
            content.setText("有新版本" + ver + "(当前系统版本是" + systemVerName() + ")");


            Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
            btn_confim.setText("更新");
            btn_confim.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else{
            //设置界面检测
            window.setContentView(R.layout.dialog_playnextnode);
            TextView title = (TextView) window.findViewById(R.id.dialog_title);
            title.setText("版本更新提示");

            TextView content = (TextView) window.findViewById(R.id.dialog_content);

            LinearLayout set_check = (LinearLayout)window.findViewById(R.id.set_check);
            set_check.setVisibility(View.VISIBLE);
            LinearLayout automatic_check = (LinearLayout)window.findViewById(R.id.automatic_check);
            automatic_check.setVisibility(View.GONE);

            content.setText("有新版本" + ver + "(当前系统版本是" + systemVerName() + ")");


            Button btn_confim = (Button) window.findViewById(R.id.btn_set_confim);
            Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_confim.setText("更新");
            btn_confim.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
    }

}
