package version;

/**
 * Progress of the APK download, called on the main thread.
 */
public interface DownloadCallBack {
    void onStart();

    void onComplete(String path);

    void onLoading(long total, long current);

    void onFail(Exception e);
}
