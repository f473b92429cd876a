// Stand-in for the Teleport device API (POST /api/deviceToken/ml*, token in X-DEVICETOKEN): invitation code ->
// client id, ICE servers, router info, and an SDP answer that carries the router's tunnel attributes and two
// candidates on 127.0.0.1 whose UDP sockets answer connectivity probes with the same bytes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class TeleportApi {
	private static final class Router {
		final String name;
		final String platform;
		final int protocol;
		final KeyPair keys;
		volatile boolean revoked;

		Router(String name, String platform, int protocol) throws GeneralSecurityException {
			this.name = name;
			this.platform = platform;
			this.protocol = protocol;
			this.keys = KeyPairGenerator.getInstance("X25519").generateKeyPair();
		}

		/** The raw 32-byte key (the tail of its X.509 form), base64 as WireGuard writes it. */
		String publicKey() {
			byte[] encoded = keys.getPublic().getEncoded();
			return Base64.getEncoder().encodeToString(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
		}

		String mac() {
			byte[] h = sha256(publicKey());
			return String.format("02:%02x:%02x:%02x:%02x:%02x", h[0], h[1], h[2], h[3], h[4]);
		}
	}

	private final Map<String, Router> routers = new LinkedHashMap<>();
	private final int echoPort;
	private final DatagramSocket host = reflector();
	private final DatagramSocket relay = reflector();

	private TeleportApi(int echoPort) throws IOException {
		this.echoPort = echoPort;
	}

	static TeleportApi mount(HttpServer http, int echoPort) throws IOException {
		TeleportApi api = new TeleportApi(echoPort);
		api.router("AB123", "Home", "AFi-R-HD", 98);
		api.router("AB124", "Cabin", "AFi-INS-R", 97);
		api.router("RV123", "Office", "AFi-R", 98);
		api.revoke("RV123");
		http.createContext("/api/", api::handle);
		return api;
	}

	public synchronized void router(String code, String name, String platform, int protocol) {
		try {
			routers.put(code, new Router(name, platform, protocol));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void revoke(String code) {
		routers.get(code).revoked = true;
	}

	synchronized String describe() {
		StringJoiner s = new StringJoiner(", ");
		routers.forEach((code, r) -> s.add(code + " " + (r.revoked ? "revoked" : r.name + " (" + r.platform + ", protocol " + r.protocol + ")")));
		return s.toString();
	}

	void close() {
		host.close();
		relay.close();
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			StubServer.send(exchange, 405, failure("POST only").toString());
			return;
		}
		String method = exchange.getRequestURI().getPath().substring("/api/".length());
		JsonObject body;
		try {
			JsonElement json = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			StubServer.send(exchange, 400, failure("malformed_body").toString());
			return;
		}
		String token = exchange.getRequestHeaders().getFirst("X-DEVICETOKEN");
		if (token == null || token.isEmpty()) {
			StubServer.send(exchange, 200, failure("Invalid DeviceToken, Missing or Malformed").toString());
			return;
		}
		String code = resolve(token);
		Router router;
		synchronized (this) {
			router = code == null ? null : routers.get(code);
		}
		if (router == null) {
			StubServer.send(exchange, 404, failure("Unknown deviceToken").toString());
			return;
		}
		if (router.revoked) {
			StubServer.send(exchange, 200, failure("bad_token").toString());
			return;
		}
		JsonObject result = new JsonObject();
		switch (method) {
			case "deviceToken/mlRequestClientAccess":
				if (!body.has("client_hint")) {
					result = failure("missing client_hint");
					break;
				}
				result.addProperty("client_id", hex(sha256(code)).substring(0, 8) + hex(sha256(code + "\n" + body.get("client_hint").getAsString())).substring(0, 24));
				result.addProperty("success", true);
				break;
			case "deviceToken/mlIceConfig":
				JsonObject server = new JsonObject();
				server.addProperty("username", "teleport");
				server.addProperty("credential", hex(sha256("turn\n" + token)).substring(0, 16));
				JsonArray urls = new JsonArray();
				// The TURN url names the relay socket, which only sends each datagram back
				// unchanged, whereas a TURN server answers STUN-format requests such as Allocate
				// with STUN responses and forwards data only through allocations it has granted. A
				// client that tries a real TURN allocation against this url gets its own request
				// bytes back instead.
				urls.add("turn:127.0.0.1:" + relay.getLocalPort() + "?transport=udp");
				server.add("urls", urls);
				JsonArray servers = new JsonArray();
				servers.add(server);
				result.addProperty("success", true);
				result.add("servers", servers);
				break;
			case "deviceToken/mlGetDeviceInfo":
				result.addProperty("success", true);
				result.addProperty("protocol_version", router.protocol);
				result.addProperty("platform", router.platform);
				result.addProperty("friendly_name", router.name);
				result.addProperty("primary_mac", router.mac());
				break;
			case "deviceToken/mlClientConnect":
				JsonElement offer = body.get("offer");
				if (offer == null || !offer.isJsonPrimitive() || offer.getAsString().isBlank()) {
					result = failure("empty_offer");
					break;
				}
				String answer = answer(router, token, offer.getAsString());
				if (answer == null) {
					result = failure("malformed_offer");
					break;
				}
				result.addProperty("answer", answer);
				result.addProperty("success", true);
				break;
			default:
				StubServer.send(exchange, 404, failure("no such method").toString());
				return;
		}
		StubServer.send(exchange, 200, result.toString());
	}

	/** A token is an invitation code or a client id, whose first 8 hex digits come from the code. */
	private synchronized String resolve(String token) {
		if (routers.containsKey(token)) return token;
		for (String code : routers.keySet()) {
			if (token.length() == 32 && token.startsWith(hex(sha256(code)).substring(0, 8))) return code;
		}
		return null;
	}

	/** The answer echoes the offer's session id and media line; null when the offer is no SDP offer with a client key. */
	private String answer(Router router, String token, String offer) {
		String[] lines = offer.split("\r?\n");
		String[] origin = null;
		String media = null;
		boolean ufrag = false;
		boolean key = false;
		for (String line : lines) {
			if (line.startsWith("o=")) origin = line.substring(2).split(" ");
			else if (line.startsWith("m=application ")) media = line;
			else if (line.startsWith("a=ice-ufrag:")) ufrag = line.length() > "a=ice-ufrag:".length();
			else if (line.startsWith("a=amplifi_tunnel_pub_key:")) key = isKey(line.substring("a=amplifi_tunnel_pub_key:".length()).trim());
		}
		if (!lines[0].equals("v=0") || origin == null || origin.length != 6 || media == null || !ufrag || !key) return null;
		byte[] client = sha256(token);
		String subnet = "10." + (client[0] & 0xff) + "." + (client[1] & 0xff) + ".";
		return "v=0\r\n"
				+ "o=- " + origin[1] + " 1 IN IP4 127.0.0.1\r\n"
				+ "s=-\r\n"
				+ "t=0 0\r\n"
				+ media + "\r\n"
				+ "c=IN IP4 127.0.0.1\r\n"
				+ "a=ice-ufrag:" + hex(sha256("ufrag\n" + origin[1])).substring(0, 8) + "\r\n"
				+ "a=ice-pwd:" + hex(sha256("pwd\n" + origin[1])).substring(0, 24) + "\r\n"
				+ "a=amplifi_ipv4_addr:" + subnet + "2/32\r\n"
				+ "a=amplifi_tunnel_pub_key:" + router.publicKey() + "\r\n"
				+ "a=amplifi_ipv4_dns_addr0:" + subnet + "1\r\n"
				+ "a=amplifi_friendly_name:" + router.name + "\r\n"
				+ "a=amplifi_ipv4_echo_addr:127.0.0.1\r\n"
				+ "a=amplifi_ipv4_echo_port:" + echoPort + "\r\n"
				+ "a=amplifi_platform:" + router.platform + "\r\n"
				+ "a=candidate:1 1 udp 2130706431 127.0.0.1 " + host.getLocalPort() + " typ host\r\n"
				+ "a=candidate:2 1 udp 16777215 127.0.0.1 " + relay.getLocalPort() + " typ relay\r\n";
	}

	private static boolean isKey(String base64) {
		try {
			return Base64.getDecoder().decode(base64).length == 32;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static JsonObject failure(String error) {
		JsonObject result = new JsonObject();
		result.addProperty("success", false);
		result.addProperty("error", error);
		return result;
	}

	/** A candidate's socket: answers every datagram with the same bytes. */
	private static DatagramSocket reflector() throws IOException {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[2048];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
					socket.send(new DatagramPacket(buffer, packet.getLength(), packet.getSocketAddress()));
				} catch (IOException ignored) {
				}
			}
		}, "candidate-" + socket.getLocalPort());
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	private static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) s.append(String.format("%02x", b));
		return s.toString();
	}
}
