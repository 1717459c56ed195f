/*
 * Pays an order through WeChat. onCreate fills the order details from the intent extras, and the
 * pay button calls beginPay, which posts OrderId with the ASPXAUTH sign header. A reply with
 * IsSuccess true and a Data object is handed to payByWeChat, which builds a PayReq from Data's
 * fields and sends it to the WeChat client. Otherwise the server message is shown and nothing is
 * sent.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单支付：BeginPay 取得微信预支付单，再交给微信客户端支付；微信无法发起时订单保持未支付
 */
public class PayForOrderActivity extends BaseActivity {
    String orderId;
    Button wechatBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payfororder);
        orderId = getIntent().getStringExtra("orderId");
        ((TextView) findViewById(R.id.pay_titleTv)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.pay_orderIdTv)).setText("订单号：" + orderId);
        ((TextView) findViewById(R.id.pay_timeTv)).setText("下单时间：" + getIntent().getStringExtra("orderTime"));
        ((TextView) findViewById(R.id.pay_priceTv)).setText("金额：￥" + getIntent().getDoubleExtra("orderPrice", 0));
        wechatBtn = (Button) findViewById(R.id.pay_wechatBtn);
        findViewById(R.id.pay_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginPay();
            }
        });
    }

    public void beginPay() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("OrderId", orderId);
        // The button is disabled during the request so repeated taps cannot start several BeginPay
        // requests; both callbacks re-enable it first.
        wechatBtn.setEnabled(false);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.BEGIN_PAY).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                wechatBtn.setEnabled(true);
                LogUtils.e("beginPay", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(PayForOrderActivity.this);
                    return;
                }
                JSONObject data = json.optJSONObject("Data");
                // IsSuccess is read as a string and compared ignoring case, so a boolean true or
                // the text "True" both pass; a missing Data object fails even when IsSuccess is
                // true.
                if (!"true".equalsIgnoreCase(json.optString("IsSuccess")) || data == null) {
                    ToastUtil.showToast(json.optString("Message", "支付发起失败"));
                    return;
                }
                payByWeChat(data);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                wechatBtn.setEnabled(true);
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }

    private void payByWeChat(JSONObject data) {
        String appId = data.optString("appid");
        // The app id is taken from the server's reply, and the API is registered with it before
        // the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.sign = data.optString("sign");
        // isWXAppInstalled short-circuits, so sendReq runs only when WeChat is installed; a
        // missing client or a false return from sendReq both show the unpaid message.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            ToastUtil.showToast("未安装微信或微信无法支付，订单未支付");
        }
    }
}
