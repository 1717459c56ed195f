// Stands in for the maker's own HTTP helper library (com.jylib): answers of a request, on the main thread.
package com.jylib.callback;

import com.jylib.HttpInfo;

import java.io.IOException;

public interface Callback {
    void onSuccess(HttpInfo info) throws Exception;

    void onFailure(HttpInfo info) throws IOException;
}
