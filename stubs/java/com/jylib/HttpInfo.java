// Stands in for the maker's own HTTP helper library (com.jylib): one request and, once answered, its result.
package com.jylib;

import com.jylib.callback.ProgressCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpInfo {
    String url;
    final Map<String, String> heads = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();
    String paramJson;
    int requestType;
    String uploadParamName;
    String uploadFilePath;
    ProgressCallback progressCallback;
    int retCode;
    String retDetail;

    public static Builder Builder() {
        return new Builder();
    }

    public String getRetDetail() {
        return retDetail;
    }

    public int getRetCode() {
        return retCode;
    }

    public int getRequestType() {
        return requestType;
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            info.heads.putAll(heads);
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            info.params.putAll(params);
            return this;
        }

        public Builder addParamJson(String json) {
            info.paramJson = json;
            return this;
        }

        /** 1 = POST (for OkHttpUtil.doAsync), otherwise GET. */
        public Builder setRequestType(int type) {
            info.requestType = type;
            return this;
        }

        public Builder addUploadFile(String paramName, String filePath, ProgressCallback callback) {
            info.uploadParamName = paramName;
            info.uploadFilePath = filePath;
            info.progressCallback = callback;
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
