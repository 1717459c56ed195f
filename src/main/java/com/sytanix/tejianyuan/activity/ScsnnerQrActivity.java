package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.utils.ToastUtil;

/**
 * Stand-in for the camera QR scanner (the camera is a device): the scanned text is typed into a
 * field and handed back under the "result" extra, as SignDetailActivity and PxDetailActivity read it.
 */
public class ScsnnerQrActivity extends BaseActivity {
    EditText resultEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scsnnerqr);
        resultEt = (EditText) findViewById(R.id.scanner_resultEt);
        findViewById(R.id.scanner_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scanner_okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = resultEt.getText().toString().trim();
                if (TextUtils.isEmpty(result)) {
                    ToastUtil.showToast("请输入二维码内容");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("result", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
