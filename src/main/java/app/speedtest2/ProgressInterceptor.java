/*
 * Wraps each response body so that reads through it report a running byte total to a
 * SpeedTestCallback. The wrapper passes through the original content type and length and counts
 * bytes only as they are consumed. Progress therefore advances only while something, such as
 * CallbackAdapter, drains the body.
 */
package app.speedtest2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports to the callback how many bytes of the response body have been read so far.
 */
public class ProgressInterceptor implements Interceptor {

    private final SpeedTestCallback callback;

    public ProgressInterceptor(SpeedTestCallback callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Only the body is swapped; status and headers come through unchanged.
        return response.newBuilder().body(new ProgressBody(response.body())).build();
    }

    private class ProgressBody extends ResponseBody {

        private final ResponseBody body;
        private final BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
            this.source = Okio.buffer(new ForwardingSource(body.source()) {
                // Each response gets its own wrapper, so this total counts one body only.
                private long total;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A read of -1 marks the end, so the final total is not reported twice; reads
                    // of 8192 then 3000 bytes report 8192 and then 11192.
                    if (read != -1) {
                        total += read;
                        callback.onProgress(total);
                    }
                    return read;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            return source;
        }
    }
}
