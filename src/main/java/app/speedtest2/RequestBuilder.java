package app.speedtest2;

import okhttp3.Request;

/**
 * Builds a request whose answer is read as T.
 */
public interface RequestBuilder<T> {
    Request build();
}
