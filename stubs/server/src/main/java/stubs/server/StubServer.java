// Stand-in for the app's outside servers: one HTTP server on 127.0.0.1 with the Teleport device API, the
// geo-IP and my-IP services, the speed test and the SSO API mounted by path, plus the router's UDP echo server.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
	private final HttpServer http;
	private final ExecutorService executor;
	private final EchoServer echo;
	private final TeleportApi teleport;

	private StubServer(HttpServer http, ExecutorService executor, EchoServer echo, TeleportApi teleport) {
		this.http = http;
		this.executor = executor;
		this.echo = echo;
		this.teleport = teleport;
	}

	/** Port 0 picks any free port. */
	public static StubServer start(int httpPort, int echoPort) throws IOException {
		EchoServer echo = new EchoServer(echoPort);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		TeleportApi teleport = TeleportApi.mount(http, echo.port());
		EchoServer.mount(http);
		GeoIp.mount(http);
		SpeedTest.mount(http);
		Sso.mount(http);
		http.start();
		return new StubServer(http, executor, echo, teleport);
	}

	private static StubServer shared;

	/** One server for the whole JVM on free ports, started on first use (tests and the start command). */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) shared = start(0, 0);
		return shared;
	}

	/** The system properties that point the app at this server. */
	public Map<String, String> settings() {
		String base = "http://127.0.0.1:" + httpPort();
		Map<String, String> settings = new java.util.LinkedHashMap<>();
		settings.put("teleport.api", base + "/api/");
		settings.put("teleport.geoip", base + "/geoip?d=geoip&mode=json");
		settings.put("teleport.myip", base + "/myip");
		settings.put("teleport.speedtest", base + "/speedtest/servers");
		settings.put("teleport.ping.host", "127.0.0.1");
		settings.put("teleport.ping.binary", "ping");
		settings.put("teleport.probe.host", "127.0.0.1");
		settings.put("teleport.probe.port", Integer.toString(httpPort()));
		settings.put("sso.api", base + "/sso/client/");
		settings.put("sso.device.api", base + "/sso/device/");
		settings.put("sso.wechat.api", base + "/wechat/");
		return settings;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int echoPort() {
		return echo.port();
	}

	public TeleportApi teleport() {
		return teleport;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		echo.close();
		teleport.close();
	}

	public static void main(String[] args) throws Exception {
		int httpPort = 18080;
		int echoPort = 18081;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
				case "--echo-port": echoPort = Integer.parseInt(args[i + 1]); break;
				case "--geo": GeoIp.put(args[i + 1]); break;
				default: throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		StubServer server = start(httpPort, echoPort);
		String base = "http://127.0.0.1:" + server.httpPort();
		System.out.println("HTTP " + base + "/ (api/, geoip, myip, speedtest/, sso/, wechat/, control/), UDP echo 127.0.0.1:" + server.echoPort());
		System.out.println("Invitation codes: " + server.teleport.describe());
		StringBuilder settings = new StringBuilder("Client settings:");
		server.settings().forEach((key, value) -> settings.append(" -D").append(key).append('=').append(value));
		System.out.println(settings);
		System.out.println("Controls: curl -X POST '" + base + "/control/echo?answer=false|true'  curl -X POST '" + base + "/control/geoip?fail=true|stall|false'  curl -X POST '" + base + "/control/speedtest?fail=true|false'");
		Thread.currentThread().join();
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
