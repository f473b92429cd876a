package app.speedtest2;

/**
 * Hears about one download or upload. uploadFile's failure path expects a CancellableCallback
 * behind it.
 */
public interface SpeedTestCallback {

    /**
     * Bytes moved so far in this transfer.
     */
    void onProgress(long bytes);

    void onComplete();

    void onError(Throwable e);
}
