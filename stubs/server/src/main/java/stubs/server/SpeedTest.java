// Stand-in for the speed test servers: the server list that app.speedtest2 asks for (where the
// client is, with a token, then the servers nearest to it), downloads of the asked size and
// uploads read to their end. A switch makes transfers fail.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class SpeedTest {

	/** Where every client is placed: Zurich. */
	private static final double LATITUDE = 47.3769;
	private static final double LONGITUDE = 8.5417;

	/** Name, latitude and longitude of each test server; all are served here under /speedtest. */
	private static final Object[][] SERVERS = {
			{"Frankfurt", 50.1109, 8.6821},
			{"Zurich", 47.3769, 8.5417},
			{"Milan", 45.4642, 9.1900},
	};

	private static final int CHUNK = 64 * 1024;

	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static volatile boolean failing;

	private SpeedTest() {
	}

	/**
	 * While failing, downloads are refused or cut off and uploads are cut off.
	 */
	public static void setFailing(boolean fail) {
		failing = fail;
	}

	public static void mount(HttpServer server) {
		server.createContext("/speedtest/", SpeedTest::handle);
		server.createContext("/control/speedtest", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				StubServer.send(exchange, 405, "{\"error\":\"POST only\"}");
				return;
			}
			setFailing(Boolean.parseBoolean(StubServer.query(exchange).get("fail")));
			StubServer.send(exchange, 200, "{\"failing\":" + failing + "}");
		});
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		switch (path) {
			case "/speedtest/servers":
				servers(exchange);
				break;
			case "/speedtest/download":
				if (authorized(exchange)) download(exchange);
				break;
			case "/speedtest/upload":
				if (authorized(exchange)) upload(exchange);
				break;
			default:
				StubServer.send(exchange, 404, "{\"error\":\"unknown path " + path + "\"}");
		}
	}

	/**
	 * Without coordinates: the client's location and a new token. With a known token and
	 * coordinates: the servers, nearest first.
	 */
	private static void servers(HttpExchange exchange) throws IOException {
		Map<String, String> query = StubServer.query(exchange);
		if (!query.containsKey("lat") || !query.containsKey("lon")) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			StubServer.send(exchange, 200, "{\"token\":\"" + token + "\",\"latitude\":" + LATITUDE + ",\"longitude\":" + LONGITUDE + "}");
			return;
		}
		if (!tokens.contains(query.get("token"))) {
			StubServer.send(exchange, 401, "{\"error\":\"unknown token\"}");
			return;
		}
		double lat = Double.parseDouble(query.get("lat"));
		double lon = Double.parseDouble(query.get("lon"));
		InetSocketAddress local = exchange.getLocalAddress();
		String url = "http://" + local.getAddress().getHostAddress() + ":" + local.getPort() + "/speedtest";
		String list = Arrays.stream(SERVERS)
				.sorted(Comparator.comparingDouble(s -> distance(lat, lon, (double) s[1], (double) s[2])))
				.map(s -> "{\"name\":\"" + s[0] + "\",\"url\":\"" + url + "\",\"latitude\":" + s[1] + ",\"longitude\":" + s[2] + "}")
				.collect(Collectors.joining(",", "[", "]"));
		StubServer.send(exchange, 200, list);
	}

	/**
	 * Sends exactly size bytes, unless failing is switched on before or during the transfer.
	 */
	private static void download(HttpExchange exchange) throws IOException {
		if (failing) {
			StubServer.send(exchange, 503, "{\"error\":\"speed test server failing\"}");
			return;
		}
		long size = Long.parseLong(StubServer.query(exchange).getOrDefault("size", "0"));
		exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
		byte[] chunk = new byte[CHUNK];
		try (OutputStream out = exchange.getResponseBody()) {
			for (long sent = 0; sent < size; sent += CHUNK) {
				if (failing) {
					throw new IOException("speed test server failing");
				}
				out.write(chunk, 0, (int) Math.min(CHUNK, size - sent));
			}
		}
	}

	/**
	 * Reads and counts the whole body; failing drops the connection instead of answering.
	 */
	private static void upload(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			StubServer.send(exchange, 405, "{\"error\":\"POST only\"}");
			return;
		}
		byte[] chunk = new byte[CHUNK];
		long received = 0;
		try (InputStream in = exchange.getRequestBody()) {
			for (int n; (n = in.read(chunk)) != -1; ) {
				if (failing) {
					throw new IOException("speed test server failing");
				}
				received += n;
			}
		}
		StubServer.send(exchange, 200, "{\"bytes\":" + received + "}");
	}

	private static boolean authorized(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7))) {
			return true;
		}
		StubServer.send(exchange, 401, "{\"error\":\"unknown token\"}");
		return false;
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		return Math.hypot(lat2 - lat1, (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)));
	}
}
