// Stands in for the maker's own HTTP helper library (com.jylib): interceptors that OkHttpUtil runs on each result.
package com.jylib.base;

import android.util.Log;

import com.jylib.HttpInfo;

public class HttpInterceptor {
    /** Sees each finished HttpInfo and returns the text its getRetDetail() is to give. */
    public interface Interceptor {
        String intercept(HttpInfo info);
    }

    public static final Interceptor ResultInterceptor = info -> {
        Log.i("HttpInterceptor", info.getRetCode() + " " + info.getRetDetail());
        return info.getRetDetail();
    };

    public static final Interceptor ExceptionInterceptor = info -> {
        Log.e("HttpInterceptor", info.getRetCode() + " " + info.getRetDetail());
        return info.getRetCode() == 0 ? "网络连接失败，请检查网络" : "服务器异常(" + info.getRetCode() + ")";
    };
}
