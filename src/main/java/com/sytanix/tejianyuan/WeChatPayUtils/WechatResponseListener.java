/*
 * Callback type through which a WeChat SDK response is passed to whoever handles it.
 */
package com.sytanix.tejianyuan.WeChatPayUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface WechatResponseListener {

    public abstract void response(BaseResp resp);
}
