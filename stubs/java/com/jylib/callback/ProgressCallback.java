// Stands in for the maker's own HTTP helper library (com.jylib): progress and result of a file upload.
package com.jylib.callback;

import com.jylib.HttpInfo;

public abstract class ProgressCallback {
    /** The answer (or failure), off the main thread; tag is the uploaded file's path. */
    public abstract void onResponseSync(String tag, HttpInfo info);

    /** On the main thread: bytes sent so far (length) of total. */
    public abstract void onProgressMain(int percent, long total, long length, boolean done);
}
