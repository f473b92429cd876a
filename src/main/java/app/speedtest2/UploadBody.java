/*
 * Sends size zero bytes in chunks of at most 8192, calling the callback with the running total
 * after each chunk.
 */
package app.speedtest2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Sends size bytes of zeros, reporting to the callback how many have been written so far.
 */
public class UploadBody extends RequestBody {

    private static final int CHUNK = 8192;

    private final long size;
    private final SpeedTestCallback callback;

    public UploadBody(long size, SpeedTestCallback callback) {
        this.size = size;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return MediaType.get("application/octet-stream");
    }

    @Override
    public long contentLength() {
        // An exact length lets OkHttp send a fixed Content-Length instead of chunked encoding.
        return size;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] chunk = new byte[CHUNK];
        long written = 0;
        while (written < size) {
            // The last chunk is cut to what remains: a size of 20000 writes 8192, 8192 and 3616
            // bytes, reporting 8192, 16384 and 20000. A size of 0 writes and reports nothing.
            int count = (int) Math.min(CHUNK, size - written);
            sink.write(chunk, 0, count);
            written += count;
            callback.onProgress(written);
        }
    }
}
