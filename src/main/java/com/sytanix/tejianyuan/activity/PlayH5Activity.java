/*
 * Shows an H5 course page from the "url" extra in a Tencent WebView with JavaScript on. Both the
 * header back button and system back first step back through the page history, and they leave the
 * screen only when no earlier page remains.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.view.View;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * H5 课程：extras "url"（课程地址）与 "CourseId"
 */
public class PlayH5Activity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playh5);
        webView = (WebView) findViewById(R.id.h5_webView);
        findViewById(R.id.h5_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
