package app.speedtest2;

import io.reactivex.FlowableEmitter;

/**
 * Feeds a transfer's byte counts into the stream of the subscriber that asked for it.
 */
public class CancellableCallback implements SpeedTestCallback {

    public final FlowableEmitter<Long> emitter;

    public CancellableCallback(FlowableEmitter<Long> emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onProgress(long bytes) {
        emitter.onNext(bytes);
    }

    @Override
    public void onComplete() {
        emitter.onComplete();
    }

    /**
     * A cancelled subscriber no longer hears errors.
     */
    @Override
    public void onError(Throwable e) {
        emitter.tryOnError(e);
    }
}
