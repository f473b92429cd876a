package app.speedtest2;

/**
 * Where the speed test service places this client, and the token its servers ask for.
 */
public class ServerLocation {
    public String token;
    public double latitude;
    public double longitude;
}
