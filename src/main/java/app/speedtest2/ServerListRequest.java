package app.speedtest2;

import okhttp3.Request;

/**
 * Asks the speed test service where this client is; the answer carries the token for its servers.
 */
public class ServerListRequest implements RequestBuilder<ServerLocation> {

    static String url() {
        return System.getProperty("teleport.speedtest", "https://speedtest.alvavia.com/servers");
    }

    @Override
    public Request build() {
        return new Request.Builder().url(url()).get().build();
    }
}
