// Stand-in for the router's UDP echo server: answers each {"client_id_sha256", "sequence_id"} datagram with the
// same two fields, unless answering was switched off (setAnswering or POST /control/echo?answer=false).
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class EchoServer {
	private static volatile boolean answering = true;
	private final DatagramSocket socket;

	EchoServer(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(this::serve, "echo-server");
		thread.setDaemon(true);
		thread.start();
	}

	public static void setAnswering(boolean answer) {
		answering = answer;
	}

	static void mount(HttpServer http) {
		http.createContext("/control/echo", exchange -> {
			String answer = StubServer.query(exchange).get("answer");
			if (!"POST".equals(exchange.getRequestMethod()) || answer == null) {
				StubServer.send(exchange, 400, "{\"error\":\"POST /control/echo?answer=true|false\"}");
				return;
			}
			setAnswering(Boolean.parseBoolean(answer));
			StubServer.send(exchange, 200, "{\"answer\":" + answering + "}");
		});
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() {
		socket.close();
	}

	private void serve() {
		byte[] buffer = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				if (!answering) continue;
				JsonObject request = JsonParser.parseString(new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
				JsonObject reply = new JsonObject();
				reply.addProperty("client_id_sha256", request.get("client_id_sha256").getAsString());
				reply.addProperty("sequence_id", request.get("sequence_id").getAsInt());
				byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
			} catch (IOException e) {
				if (socket.isClosed()) return;
			} catch (RuntimeException malformed) {
				// not an echo request: no answer
			}
		}
	}
}
