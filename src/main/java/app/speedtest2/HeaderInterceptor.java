/*
 * Adds an Authorization bearer header to each outgoing request, taking the token from the
 * ServerLocation given at construction.
 */
package app.speedtest2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the location's token, which the speed test servers require.
 */
public class HeaderInterceptor implements Interceptor {

    private final ServerLocation location;

    public HeaderInterceptor(ServerLocation location) {
        this.location = location;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing Authorization value rather than adding a second one.
        return chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + location.token)
                .build());
    }
}
