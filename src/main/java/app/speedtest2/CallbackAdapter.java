package app.speedtest2;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Reads a download to its end, so that the progress interceptor sees every byte, and reports how
 * it ended.
 */
public class CallbackAdapter implements Callback {

    private final SpeedTestCallback callback;

    public CallbackAdapter(SpeedTestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            body.source().readAll(Okio.blackhole());
            callback.onComplete();
        } catch (IOException e) {
            callback.onError(e);
        }
    }
}
