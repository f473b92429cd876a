/*
 * Gson target for one server-list entry, holding only its url.
 */
package app.speedtest2;

public class Server {
    public String url;
}
