/*
 * Shows a web page in a Tencent X5 WebView, taking the URL, title and an optional read count from
 * the launching intent. Links whose URL contains doc, docx, ppt or pdf do not open in the page.
 * Instead a background thread downloads the file and posts the result to the handler. The handler
 * then opens the file with the X5 file reader or shows a failure toast. The swipe-refresh layout
 * takes no pull gesture and serves only as a loading spinner. Page start and intercepted links
 * turn it on; page finish, load errors and the handler turn it off.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import book.utils.FileUtils;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

public class ArticleDetialActivity extends BaseActivity {
    WebView webView;
    RelativeLayout backRat;
    TextView title;
    String url;
    Button infodetail_ClickCount;
    SwipeRefreshLayout webSrLat;
    TextView webTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infodetail);
        webView = findViewById(R.id.webView);
        backRat = findViewById(R.id.backRat);
        webSrLat = findViewById(R.id.webSrLat);
        webTitleTv = findViewById(R.id.webTitleTv);
        // title and webTitleTv are bound to the same view, and the title text is set through
        // title.
        title = findViewById(R.id.webTitleTv);
        // Pulling is disabled, so the spinner only changes when the WebViewClient callbacks or the
        // handler call setRefreshing.
        webSrLat.setEnabled(false);
        webSrLat.setColorSchemeColors(Color.RED);
        WebSettings wSet = webView.getSettings();
        wSet.setLoadWithOverviewMode(true);
        wSet.setBuiltInZoomControls(true);
        wSet.setDisplayZoomControls(false);
        wSet.setLoadsImagesAutomatically(true);
        wSet.setDefaultTextEncodingName("utf-8");
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        infodetail_ClickCount = findViewById(R.id.infodetail_ClickCount);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("URL");
            String ClickCount = intent.getStringExtra("ClickCount");
            String Title = intent.getStringExtra("Title");
            title.setText(Title);
            // The read-count label appears only when the extra is present, so "120" is shown as
            // "120阅读". Otherwise it is INVISIBLE, which hides it but keeps its layout space.
            if (ClickCount != null) {
                infodetail_ClickCount.setVisibility(View.VISIBLE);
                infodetail_ClickCount.setText(ClickCount + "阅读");
            } else {
                infodetail_ClickCount.setVisibility(View.INVISIBLE);
            }
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            //x5内核重写WebViewClient需要通过X5的WebViewClient，不能使用android自带的
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                webSrLat.setRefreshing(true);//加载链接
                if (url.contains("doc") || url.contains("docx") || url.contains("ppt") || url.contains("pdf")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String[] urlParts = url.split("/");
                            String path;
                            // On API 19 and up the file goes to the app-specific external files
                            // directory. Older versions use a "file" folder under shared external
                            // storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                //api版本低于19时采用else代码块中定义的path
                                path = getExternalFilesDir("").getAbsolutePath() + "/";
                                Log.i("abcd", "走了if存储目录为" + getExternalFilesDir("").getAbsolutePath() + "/");
                            } else {
                                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/file/";
                                Log.i("abcd", "走了else存储目录为" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/file/");
                            }
                            // A return value of 0 counts as success and sends what=1 with the full
                            // local path in obj. Any other value sends an empty what=0 message,
                            // which the handler treats as failure.
                            if (FileUtils.downFile(url, path, urlParts[urlParts.length - 1]) == 0) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = path + urlParts[urlParts.length - 1];//文件路径存放
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                    // Returning true tells the WebView the URL was handled here, so the page does
                    // not navigate to the file.
                    return true;
                }
                // Returning false lets the WebView load every other link itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                webSrLat.setRefreshing(true);//加载链接
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                webSrLat.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webSrLat.setRefreshing(false);
            }

            //证书错误时中止加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleDetialActivity.this.finish();
            }
        });
        //X5初始化
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
            }
        });
    }

    /**
     * As a field initializer, this handler binds to the looper of the thread that constructs the
     * activity. Messages from the download thread are therefore handled on that thread, where
     * touching views and showing toasts works.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> param = new HashMap<>();
            webSrLat.setRefreshing(false);
            // Every message except what=1 is a failed download. The handler stops after the toast.
            if (msg.what != 1) {
                ToastUtil.showToast("下载失败");
                return;
            }
            // If the X5 kernel extension is missing, the toast shows the saved path so the user
            // can open it by hand. The reader call below still runs either way.
            if (null == webView.getX5WebViewExtension()) {
                ToastUtil.showToast("没有加载x5内核，请尝试本地手动打开" + msg.obj);
            }
            // param is an empty map. The callback only logs the value the reader reports back.
            QbSdk.openFileReader(ArticleDetialActivity.this, (String) msg.obj, param, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.i("abcd", "打开文件-------" + s);
                }
            });
        }
    };

}
