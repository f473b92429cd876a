/*
 * Drives HTTP speed-test traffic: it looks up a server location, lists servers near it, then
 * downloads or uploads a payload of a chosen size to one server. Lookups use the shared default
 * httpClient, while each transfer builds its own OkHttpClient with its own timeouts and a
 * HeaderInterceptor bound to the ServerLocation. Every call is enqueued asynchronously through
 * FirebasePerfOkHttpClient, and the Call is returned so the caller can cancel it.
 */
package app.speedtest2;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SpeedTester {

    /**
     * Default-configured client, used only by fetchLocation and fetchServersNear.
     */
    public final OkHttpClient httpClient;

    public SpeedTester() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        httpClient = builder.build();
    }

    /**
     * enqueue takes the ResultCallback directly, so it must be an okhttp Callback.
     */
    public Call fetchLocation(ResultCallback<ServerLocation> callback) {
        RequestBuilder<ServerLocation> request = new ServerListRequest();

        Call call = httpClient.newCall(request.build());
        FirebasePerfOkHttpClient.enqueue(call, callback);
        return call;
    }

    /**
     * Unlike fetchLocation, results arrive as Server[] for the given location and coordinates.
     */
    public Call fetchServersNear(ServerLocation location, Double latitude, Double longitude, ResultCallback<Server[]> callback) {
        RequestBuilder<Server[]> request = new LocationRequest(location, latitude, longitude);

        Call call = httpClient.newCall(request.build());
        FirebasePerfOkHttpClient.enqueue(call, callback);
        return call;
    }

    /**
     * Timeouts are 5 s to connect, 60 s to read and 10 s to write. ProgressInterceptor is added as
     * a network interceptor, so it runs after the application-level HeaderInterceptor. A size of
     * 1000000 gives server.url + "/download?size=1000000".
     */
    public Call downloadFile(ServerLocation serverLocation,
                             Server server, int size,
                             SpeedTestCallback callback) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(serverLocation);
        builder.addInterceptor(headerInterceptor);
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(callback);
        builder.addNetworkInterceptor(progressInterceptor);
        final OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.get();
        requestBuilder.url(server.url + "/download?size=" + size);
        Call call = client.newCall(requestBuilder.build());
        FirebasePerfOkHttpClient.enqueue(call, new CallbackAdapter(callback));
        return call;
    }

    /**
     * Writes get 60 s here, against 10 s in downloadFile, because the payload travels in the
     * request body. UploadBody of size bytes goes out as multipart form field "speed" with file
     * name "upload" and is POSTed to server.url + "/upload".
     */
    public Call uploadFile(ServerLocation serverLocation,
                           Server server, long size,
                           final SpeedTestCallback callback) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        HeaderInterceptor headerInterceptor = new HeaderInterceptor(serverLocation);
        builder.addInterceptor(headerInterceptor);
        final OkHttpClient client = builder.build();
        UploadBody body = new UploadBody(size, callback);
        // A fresh random UUID serves as the multipart boundary for each upload.
        final String boundary = UUID.randomUUID().toString();
        MultipartBody multiPart = new MultipartBody.Builder(boundary)
                .setType(MultipartBody.FORM)
                .addPart(MultipartBody.Part.createFormData("speed", "upload", body))
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(server.url + "/upload");
        requestBuilder.method("POST", multiPart);
        Call call = client.newCall(requestBuilder.build());
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Report the failure unless the pending task was already cancelled.
                CancellableCallback cancellable = (CancellableCallback) callback;
                if (!cancellable.emitter.isCancelled()) {
                    cancellable.emitter.tryOnError(e);
                }
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // The response body is never read and closing it releases the connection; nothing
                // on the SpeedTestCallback is called here for a successful response.
                response.close();
            }
        });
        return call;
    }
}
