package app.speedtest2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import okhttp3.Call;

/**
 * SpeedTester's calls as Rx streams; unsubscribing cancels the call.
 */
public class SpeedTestService {

    private final SpeedTester tester;

    public SpeedTestService(SpeedTester tester) {
        this.tester = tester;
    }

    /**
     * Where the service places this client, the start of every run.
     */
    public Single<ServerLocation> location() {
        return Single.create(emitter -> {
            Call call = tester.fetchLocation(new ResultCallback<>(ServerLocation.class, emitter));
            emitter.setCancellable(call::cancel);
        });
    }

    /**
     * The servers near the location, nearest first.
     */
    public Single<Server[]> servers(ServerLocation location) {
        return Single.create(emitter -> {
            Call call = tester.fetchServersNear(location, location.latitude, location.longitude,
                    new ResultCallback<>(Server[].class, emitter));
            emitter.setCancellable(call::cancel);
        });
    }

    /**
     * Bytes received so far.
     */
    public Flowable<Long> download(ServerLocation location, Server server, int size) {
        return Flowable.create(emitter -> {
            Call call = tester.downloadFile(location, server, size, new CancellableCallback(emitter));
            emitter.setCancellable(call::cancel);
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Bytes sent so far.
     */
    public Flowable<Long> upload(ServerLocation location, Server server, int size) {
        return Flowable.create(emitter -> {
            Call call = tester.uploadFile(location, server, size, new CancellableCallback(emitter));
            emitter.setCancellable(call::cancel);
        }, BackpressureStrategy.LATEST);
    }
}
