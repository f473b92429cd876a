/*
 * Builds a GET to the server-list URL, adding the location's token and the given coordinates as
 * query parameters.
 */
package app.speedtest2;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Asks for the servers nearest to the given coordinates, nearest first.
 */
public class LocationRequest implements RequestBuilder<Server[]> {

    private final ServerLocation location;
    private final Double latitude;
    private final Double longitude;

    public LocationRequest(ServerLocation location, Double latitude, Double longitude) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Request build() {
        // String.valueOf on a null Double yields the text "null", so a missing coordinate is sent
        // as that word instead of failing; 52.5 is sent as "52.5".
        HttpUrl url = HttpUrl.get(ServerListRequest.url()).newBuilder()
                .addQueryParameter("token", location.token)
                .addQueryParameter("lat", String.valueOf(latitude))
                .addQueryParameter("lon", String.valueOf(longitude))
                .build();
        return new Request.Builder().url(url).get().build();
    }
}
