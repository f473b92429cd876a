package app.speedtest2;

import io.reactivex.FlowableEmitter;

/**
 * Feeds a transfer's byte counts into the stream of the subscriber that asked for it.
 */
public class CancellableCallback implements SpeedTestCallback {

    public final FlowableEmitter<Long> task;

    public CancellableCallback(FlowableEmitter<Long> task) {
        this.task = task;
    }

    @Override
    public void onProgress(long bytes) {
        task.onNext(bytes);
    }

    @Override
    public void onComplete() {
        task.onComplete();
    }

    /**
     * A cancelled subscriber no longer hears errors.
     */
    @Override
    public void onError(Throwable e) {
        task.tryOnError(e);
    }
}
