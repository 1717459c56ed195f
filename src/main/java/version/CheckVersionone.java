/*
 * Checks a remote JSON update record and takes the user through a maintenance notice, an update
 * prompt, the download and the install, all with one shared TipDialog. startCheck fetches the
 * record on a new thread; down_file trims it and sendMsg posts it to the handler. The handler
 * parses it into UpdataBean and sets maintain, OnlineUpdate and downUrl before showing the dialog.
 * The dialog's 'no' button (noClick) starts the update, either externally or through
 * DownloadThread and NotifyThread reporting to downloadCallBack. Its 'yes' button (yesClick) exits
 * during maintenance or installs the file recorded in installAppPath.
 */
package version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.utils.Filehelper;
import com.sytanix.tejianyuan.utils.TipDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CheckVersionone {

    private Context context;
    private String downUrl = "";//下载地址

    /**
     * False only when the record's isOnlineUpdate is exactly 'false', in which case noClick opens
     * downUrl externally. Any other value means an in-app download.
     */
    private boolean OnlineUpdate;

    /**
     * True while the record reports maintenance. It tells yesClick to exit the app instead of
     * installing.
     */
    private boolean maintain = false; //false 表示为正常使用状态
    /**
     * Set by downloadCallBack.onComplete. While it is still empty, yesClick exits the app instead
     * of installing.
     */
    private String installAppPath = ""; //安装地址

    /**
     * The default-constructed Handler binds to the looper of the constructing thread, the
     * Activity's UI thread. This lets the dialog work triggered from down_file's worker run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                String ver = msg.getData().getString("ver");
                UpdataBean updataBean = JsonUitl.stringToObject(ver, UpdataBean.class);
                // An alert of '0' is the normal state. Any other value is treated as maintenance,
                // showing getMsg with only the exit button.
                if (updataBean.getAlert().equals("0")) {
                    maintain = false;
                    String isOnlineUpdate = updataBean.getResults().getIsOnlineUpdate();
                    if(isOnlineUpdate.equals("false")){
                        OnlineUpdate=false;
                    }else{
                        OnlineUpdate=true;
                    }
                    // Example: remote '2.0.1' against installed '2.0' pads the missing part with
                    // '0'. Comparing '1' with '0' then gives 1, so the remote is newer. If it is
                    // not newer, no dialog appears.
                    if (CheckVersion.compareVersion(updataBean.getResults().getVersion(), systemVerName()) > 0) {
                        //有新版本
                        downUrl = updataBean.getResults().getDownUrl();
                        tipDialog.setStrTitle("有新版本啦");
                        tipDialog.setStrContent(updataBean.getResults().getReleaseNotes());
                        // Only the 'no' button is visible, relabelled as update, so noClick is the
                        // update action.
                        tipDialog.setNO_STR_VISIBLE(View.VISIBLE);
                        tipDialog.setYES_STR_VISIBLE(View.GONE);
                        tipDialog.setStrNo("更新");
                        tipDialog.show();
                    }
                } else {
                    maintain = true;
                    //正在维护系统
                    tipDialog.setStrTitle("温馨提示");
                    tipDialog.setStrContent(updataBean.getMsg());
                    tipDialog.setNO_STR_VISIBLE(View.GONE);
                    tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
                    tipDialog.setStrYes("确定并退出");
                    tipDialog.show();
                }
            }
        }
    };


    private TipDialog tipDialog;
    private View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            tipDialog.dismiss();
            if (OnlineUpdate) {
                // The download starts only after both storage permissions are granted. Denial just
                // shows a toast and nothing else happens.
                XXPermissions.with(context)
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // One NotifyHandler is shared by both threads. DownloadThread
                                // writes lengths and the local path into it, and NotifyThread
                                // polls it and sends status codes. Status 0 is sent before either
                                // thread starts.
                                NotifyHandler mNotifyHandler = new NotifyHandler(downloadCallBack);
                                Filehelper.sendMsg(0, mNotifyHandler);
                                new DownloadThread(context, mNotifyHandler, downUrl).start();

                                new NotifyThread(context, mNotifyHandler).start();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                Toast.makeText(context, "你已拒绝文件管理权限，无法使用更新功能，如需开启，请前往手机设置界面文件管理权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // Without online update, the download URL is handed to whatever activity handles
                // ACTION_VIEW for it, such as a browser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downUrl));
                context.startActivity(intent);
            }


        }
    };


    /**
     * Serves both the maintenance exit button and the post-download install button. maintain
     * decides which one applies.
     */
    private View.OnClickListener yesClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (maintain) {
                tipDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            } else {
                if (TextUtils.isEmpty(installAppPath)) {
                    Toast.makeText(context, "安装地址为空，app即将关闭", Toast.LENGTH_SHORT).show();
                    tipDialog.dismiss();
                    ViewManager.getInstance().exitApp(context);
                } else {
                    installApk(context, installAppPath);
                }
            }
        }
    };

    /**
     * The dialog is built once here and reused for every state. With both cancel flags off, only
     * its buttons close it.
     */
    public CheckVersionone(Activity context) {
        this.context = context;
        tipDialog = new TipDialog.Builder(context)
                .setNoClickListener(noClick)
                .setYesClickListener(yesClick)
                .setCancelable(false)
                .setCancelOutside(false).create();
    }

    public void startCheck() {

        new Thread() {
            public void run() {
                try {
                    down_file("https://updates.example:8080/update/tejianyuan/androidupdate_new.ini");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    AlertDialog upAlertDialog;
    private ProgressBar myProgress;
    private TextView upLoad_message;
    private Button upLoad_btn;


    public void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(path);
        Uri uri;
        //适配安卓N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(context, "com.sytanix.tejianyuan.fileProvider", apkFile);
        else
            uri = Uri.fromFile(apkFile);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    //下载回调
    private DownloadCallBack downloadCallBack = new DownloadCallBack() {
        @Override
        public void onStart() {
            showWaitDialog();
            myProgress.setProgress(0);
        }

        @Override
        public void onComplete(String path) {

            // The wait dialog exists only if onStart ran. The shared TipDialog then switches to
            // install mode, where its yes button installs installAppPath.
            if (upAlertDialog != null) {
                upAlertDialog.dismiss();
            }
            installAppPath = path;
            //下载完成
            tipDialog.setStrTitle("温馨提示");
            tipDialog.setStrContent("下载完成，请安装");
            tipDialog.setNO_STR_VISIBLE(View.GONE);
            tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
            tipDialog.setStrYes("安装");
            tipDialog.show();

        }

        @Override
        public void onLoading(long total, long current) {
            // Long arithmetic keeps current*100 from overflowing on large files. For example,
            // 3,000,000 of 12,000,000 bytes gives 25.
            int downPro=(int) (current*100/total);
            upLoad_btn.setVisibility(View.GONE);
            myProgress.setProgress(downPro);
            upLoad_message.setText("版本更新中,进度" + downPro + "%");
        }

        @Override
        public void onFail(Exception e) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            // The button becomes visible only after a failure, and pressing it exits the app.
            upLoad_message.setText("下载失败,点击确定关闭应用重新更新");
            upLoad_btn.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Only the trimmed, non-empty body is posted, so a whitespace-only response shows no dialog.
     */
    public void down_file(String url) throws IOException {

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
        byte[] st = new byte[1024];
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int len;
        while ((len = inputStream.read(st)) != -1) text.write(st, 0, len);
        sendMsg(text.toString().trim());


        try {
            inputStream.close();
        } catch (Exception ex) {
        }

    }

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

    public String systemVerName() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void showWaitDialog() {
        // The bar is a horizontal ClipDrawable in the primary colour, clipped from the left. The
        // ProgressBar sets its level, so the filled width follows the progress.
        ClipDrawable mClipDrawable = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary)), Gravity.LEFT
                , ClipDrawable.HORIZONTAL);

        upAlertDialog = new AlertDialog.Builder(context).create();
        // Neither back nor outside touches close it. It closes on completion or, after a failure,
        // through upLoad_btn.
        upAlertDialog.setCancelable(false);
        upAlertDialog.setCanceledOnTouchOutside(false);
        upAlertDialog.show();

        Window window = upAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_wait_download);
        myProgress = (ProgressBar) window.findViewById(R.id.notify_download);
        upLoad_message = (TextView) window.findViewById(R.id.upLoad_message);
        upLoad_message.setText("更新版本中");
        upLoad_btn = (Button) window.findViewById(R.id.upLoad_btn);
        upLoad_btn.setVisibility(View.GONE);
        myProgress.setProgressDrawable(mClipDrawable);
        upLoad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                upAlertDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            }
        });
    }
}
