/*
 * Completes a SingleEmitter with the JSON answer parsed into T by Gson, or signals an error.
 * Network failures, non-2xx statuses, empty answers and parse failures all end as errors.
 */
package app.speedtest2;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.SingleEmitter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a JSON answer as T and hands it to the subscriber that asked for it.
 */
public class ResultCallback<T> implements Callback {

    private final Class<T> type;
    private final SingleEmitter<T> emitter;

    public ResultCallback(Class<T> type, SingleEmitter<T> emitter) {
        this.type = type;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // tryOnError drops the error if the subscriber has already gone, for example after the
        // call was cancelled.
        emitter.tryOnError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // try-with-resources closes the body on every path, success or error.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            T result = new Gson().fromJson(body.string(), type);
            // Gson returns null for an empty body, which a Single may not emit, so it becomes an
            // error.
            if (result == null) {
                throw new IOException("Empty answer from " + call.request().url());
            }
            emitter.onSuccess(result);
        } catch (Exception e) {
            // Catching Exception also covers Gson's runtime parse errors, not only IOException.
            emitter.tryOnError(e);
        }
    }
}
