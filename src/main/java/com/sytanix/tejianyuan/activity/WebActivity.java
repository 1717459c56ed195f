/*
 * Opens the page given in the "URL" extra in a Tencent WebView with JavaScript enabled and shows
 * the "Title" extra in the header. Back, from the header button or the system, goes back in the
 * page history until none is left and then closes the screen.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页：extras "URL" 与 "Title"
 */
public class WebActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_webView);
        ((TextView) findViewById(R.id.web_titleTv)).setText(getIntent().getStringExtra("Title"));
        findViewById(R.id.web_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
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
