// Stands in for the maker's own HTTP helper library (com.jylib): requests over one shared OkHttpClient,
// answers handed to the callbacks on the main thread.
package com.jylib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jylib.base.HttpInterceptor;
import com.jylib.callback.Callback;
import com.jylib.callback.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.GzipSink;
import okio.Okio;

public class OkHttpUtil {
    private static Config config = new Config();
    private static OkHttpClient client;

    private final Object tag;
    private final int cacheType;

    private OkHttpUtil(Object tag, int cacheType) {
        this.tag = tag;
        this.cacheType = cacheType;
    }

    public static Config init(Application application, Context context) {
        return new Config();
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static OkHttpUtil getDefault(Object tag) {
        return new OkHttpUtil(tag, config.cacheType);
    }

    public static class Builder {
        private int cacheType = config.cacheType;

        /** 1 = the usual HTTP cache; otherwise always from the network. */
        public Builder setCacheType(int cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public OkHttpUtil build(Object tag) {
            return new OkHttpUtil(tag, cacheType);
        }
    }

    /** Settings of the shared client; build() puts them in force. */
    public static class Config {
        private int connectTimeout = 10, writeTimeout = 10, readTimeout = 10, maxCacheSize, cacheType = 1;
        private String httpLogTAG = "HttpLog";
        private boolean isGzip, showHttpLog, retryOnConnectionFailure = true;
        private File cachedDir;
        private Charset responseCharset = Charset.forName("UTF-8"), requestCharset = Charset.forName("UTF-8");
        private final List<HttpInterceptor.Interceptor> resultInterceptors = new ArrayList<>();
        private final List<HttpInterceptor.Interceptor> exceptionInterceptors = new ArrayList<>();
        private CookieJar cookieJar = CookieJar.NO_COOKIES;

        public Config setConnectTimeout(int seconds) { connectTimeout = seconds; return this; }
        public Config setWriteTimeout(int seconds) { writeTimeout = seconds; return this; }
        public Config setReadTimeout(int seconds) { readTimeout = seconds; return this; }
        public Config setMaxCacheSize(int bytes) { maxCacheSize = bytes; return this; }
        public Config setCacheType(int type) { cacheType = type; return this; }
        public Config setHttpLogTAG(String tag) { httpLogTAG = tag; return this; }
        public Config setIsGzip(boolean gzip) { isGzip = gzip; return this; }
        public Config setShowHttpLog(boolean show) { showHttpLog = show; return this; }
        // Nothing here tracks screens' lifecycles or downloads files: these two only keep the chain.
        public Config setShowLifecycleLog(boolean show) { return this; }
        public Config setDownloadFileDir(String dir) { return this; }
        public Config setRetryOnConnectionFailure(boolean retry) { retryOnConnectionFailure = retry; return this; }
        public Config setCachedDir(File dir) { cachedDir = dir; return this; }
        public Config setResponseEncoding(String enc) { responseCharset = Charset.forName(enc); return this; }
        public Config setRequestEncoding(String enc) { requestCharset = Charset.forName(enc); return this; }
        public Config addResultInterceptor(HttpInterceptor.Interceptor i) { resultInterceptors.add(i); return this; }
        public Config addExceptionInterceptor(HttpInterceptor.Interceptor i) { exceptionInterceptors.add(i); return this; }
        public Config setCookieJar(CookieJar jar) { cookieJar = jar; return this; }

        /** The shared client is made from these settings at the first request after this. */
        public void build() {
            config = this;
            client = null;
        }

        private OkHttpClient client() {
            OkHttpClient.Builder b = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(retryOnConnectionFailure)
                    .cookieJar(cookieJar);
            if (cachedDir != null && maxCacheSize > 0) {
                b.cache(new Cache(cachedDir, maxCacheSize));
            }
            return b.build();
        }
    }

    public void doPostAsync(HttpInfo info, Callback callback) {
        send(info, true, callback);
    }

    public void doAsync(HttpInfo info, Callback callback) {
        send(info, info.requestType == 1, callback);
    }

    public void doUploadFileAsync(HttpInfo info) {
        send(info, true, null);
    }

    private void send(final HttpInfo info, boolean post, final Callback callback) {
        final Config cf = config;
        Request request;
        try {
            HttpUrl url = HttpUrl.get(info.url);
            Request.Builder b = new Request.Builder().tag(tag);
            for (Map.Entry<String, String> e : info.heads.entrySet()) {
                b.header(e.getKey(), String.valueOf(e.getValue()));
            }
            if (cacheType != 1) {
                b.cacheControl(CacheControl.FORCE_NETWORK);
            }
            if (!post) {
                HttpUrl.Builder ub = "".equals(url.encodedQuery()) ? url.newBuilder().encodedQuery(null) : url.newBuilder();
                for (Map.Entry<String, String> e : info.params.entrySet()) {
                    ub.addQueryParameter(e.getKey(), e.getValue());
                }
                url = ub.build();
            } else if (cf.isGzip) {
                b.header("Content-Encoding", "gzip").post(gzip(body(info, cf)));
            } else {
                b.post(body(info, cf));
            }
            request = b.url(url).build();
        } catch (RuntimeException e) {
            done(info, 0, e.toString(), false, callback, cf);
            return;
        }
        if (cf.showHttpLog) {
            Log.d(cf.httpLogTAG, request.method() + " " + request.url());
        }
        if (client == null) {
            client = config.client();
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(info, 0, e.toString(), false, callback, cf);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    boolean ok = response.isSuccessful();
                    MediaType type = body.contentType();
                    Charset cs = type != null && type.charset() != null ? type.charset() : cf.responseCharset;
                    String text = ok ? new String(body.bytes(), cs) : "HTTP " + response.code() + " " + response.message();
                    done(info, response.code(), text, ok, callback, cf);
                } catch (IOException e) {
                    done(info, response.code(), e.toString(), false, callback, cf);
                }
            }
        });
    }

    private static RequestBody body(HttpInfo info, Config cf) {
        if (info.uploadFilePath != null) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : info.params.entrySet()) {
                mb.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
            File file = new File(info.uploadFilePath);
            RequestBody fileBody = RequestBody.create(MediaType.get("application/octet-stream"), file);
            return mb.addFormDataPart(info.uploadParamName, file.getName(),
                    info.progressCallback == null ? fileBody : progress(fileBody, info.progressCallback)).build();
        }
        if (info.paramJson != null) {
            return RequestBody.create(MediaType.get("application/json; charset=" + cf.requestCharset.name()), info.paramJson);
        }
        if (info.params.isEmpty()) {
            return RequestBody.create(null, new byte[0]);
        }
        FormBody.Builder fb = new FormBody.Builder(cf.requestCharset);
        for (Map.Entry<String, String> e : info.params.entrySet()) {
            fb.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return fb.build();
    }

    private static RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gz = Okio.buffer(new GzipSink(sink));
                body.writeTo(gz);
                gz.close();
            }
        };
    }

    private static RequestBody progress(final RequestBody body, final ProgressCallback pc) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long sent;
                    int last = -1;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        sent += count;
                        final long length = sent;
                        final int percent = total > 0 ? (int) (length * 100 / total) : 100;
                        if (percent != last) {
                            last = percent;
                            new Handler(Looper.getMainLooper()).post(() -> pc.onProgressMain(percent, total, length, length >= total));
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private static void done(final HttpInfo info, int code, String detail, final boolean ok, final Callback callback, Config cf) {
        info.retCode = code;
        info.retDetail = detail;
        if (cf.showHttpLog) {
            Log.d(cf.httpLogTAG, code + " " + info.url);
        }
        for (HttpInterceptor.Interceptor i : ok ? cf.resultInterceptors : cf.exceptionInterceptors) {
            info.retDetail = i.intercept(info);
        }
        if (callback == null) {
            info.progressCallback.onResponseSync(info.uploadFilePath, info);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (ok) {
                    callback.onSuccess(info);
                } else {
                    callback.onFailure(info);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                Log.e("OkHttpUtil", "callback of " + info.url, e);
            }
        });
    }
}
