package app.speedtest2;

import app.speedtest2.api.HeaderInterceptor;
import app.speedtest2.api.ServerListRequest;
import app.speedtest2.api.ServerLocation;
import app.speedtest2.body.UploadBody;
import app.speedtest2.callback.CallbackAdapter;
import app.speedtest2.callback.ProgressInterceptor;
import app.speedtest2.model.LocationRequest;
import app.speedtest2.model.Server;
import app.speedtest2.request.RequestBuilder;
import app.speedtest2.service.CancellableCallback;
import app.speedtest2.service.ResultCallback;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import m.a0;
import m.b0;
import m.e0;
import m.i_2;
import m.j0;
import m.j_2;
import m.z;

/**
 * Server discovery shares one client, while each download or upload builds its own. Every method
 * queues its call asynchronously and returns it to the caller.
 */
public class SpeedTester {

    public final b0 httpClient;

    /**
     * The shared client keeps the builder's defaults and serves only the server-list and location
     * lookups.
     */
    public SpeedTester() {
        b0.b builder = new b0.b();

        httpClient = new b0(builder);
    }

    public i_2 fetchServers(ResultCallback<ServerLocation> callback) {
        RequestBuilder<ServerLocation> storage = new ServerListRequest();

        i_2 call = httpClient.a(storage.build());
        FirebasePerfOkHttpClient.enqueue(call, callback);
        return call;
    }

    /**
     * Unlike fetchServers, results arrive as Server[] for the given location and coordinates.
     */
    public i_2 fetchServersNear(ServerLocation location, Double latitude, Double longitude, ResultCallback<Server[]> callback) {
        RequestBuilder<Server[]> storage = new LocationRequest(location, latitude, longitude);

        i_2 call = httpClient.a(storage.build());
        FirebasePerfOkHttpClient.enqueue(call, callback);
        return call;
    }

    public i_2 downloadFile(ServerLocation serverLocation,
                            Server server, int size,
                            SpeedTestCallback callback) {
        // A fresh client per download, so its settings and interceptors never reach the shared
        // client.
        b0.b builder = new b0.b();
        builder.a(5, TimeUnit.SECONDS);
        builder.b(60, TimeUnit.SECONDS);
        builder.c(10, TimeUnit.SECONDS);
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(serverLocation);
        builder.e.add(headerInterceptor);
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(callback);
        builder.f.add(progressInterceptor);
        final b0 client = new b0(builder);
        e0.a requestBuilder = new e0.a();
        requestBuilder.b();
        // Size travels as a query value. A url "S" with size 25 gives "S/download?size=25".
        requestBuilder.a(server.url + "/download?size=" + size);
        i_2 call = client.a(requestBuilder.a());
        // CallbackAdapter and ProgressInterceptor wrap the same callback instance, so both report
        // to one listener for this request.
        FirebasePerfOkHttpClient.enqueue(call, new CallbackAdapter(callback));
        return call;
    }

    public i_2 uploadFile(ServerLocation serverLocation,
                          Server server, long size,
                          final SpeedTestCallback callback) {
        b0.b builder = new b0.b();
        builder.a(5, TimeUnit.SECONDS);
        builder.b(60, TimeUnit.SECONDS);
        // The first two settings match download. The third is 60 seconds here against 10 for
        // download.
        builder.c(60, TimeUnit.SECONDS);
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(serverLocation);
        builder.e.add(headerInterceptor);
        final b0 client = new b0(builder);
        // Uploads add no progress interceptor. The callback goes to UploadBody instead.
        UploadBody body = new UploadBody(size, callback);
        // A random UUID per request serves as the multipart boundary.
        final String boundary = UUID.randomUUID().toString();
        z contentType = a0.e;
        List<a0.b> parts = new ArrayList<>();
        n.i_2 boundaryByteString = n.i_2.c(boundary);
        // A single part named "speed" with file name "upload".
        a0.b part = a0.b.a("speed", "upload", body);
        if (part == null) {
            throw new NullPointerException("part == null");
        }
        parts.add(part);
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        a0 multiPart = new a0(boundaryByteString, contentType, parts);
        e0.a requestBuilder = new e0.a();
        requestBuilder.a(server.url + "/upload");
        requestBuilder.a("POST", multiPart);
        i_2 call = client.a(requestBuilder.a());
        // An anonymous callback is used instead of CallbackAdapter. onFailure casts the callback
        // to CancellableCallback, so any other SpeedTestCallback type throws ClassCastException on
        // failure.
        FirebasePerfOkHttpClient.enqueue(call, new j_2() {
            @Override
            public void onFailure(i_2 call, IOException e) {
                // Report the failure unless the pending task was already cancelled.
                CancellableCallback cancellable = (CancellableCallback) callback;
                if (!cancellable.task.isCancelled()) {
                    cancellable.task.b(e);
                }
            }

            @Override
            public void onResponse(final i_2 call, j0 response) {
            }
        });
        return call;
    }
}
