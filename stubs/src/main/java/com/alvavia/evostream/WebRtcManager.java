// Stand-in for the evostream native NAT traversal library (WebRtcManager): builds the SDP offer from the
// attributes, reads the router's attributes and candidates from the SDP answer, checks each candidate with a
// real UDP probe, nominates, and reports every event to the WebRtcObserver on the main looper.
package com.alvavia.evostream;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class WebRtcManager {
	private static final int PROBE_TIMEOUT_MS = 1000;
	private static final SecureRandom random = new SecureRandom();
	private static final AtomicLong ids = new AtomicLong();
	private static final Map<Long, Connection> connections = new ConcurrentHashMap<>();
	private static volatile WebRtcObserver observer;
	private static volatile String debugDir;

	private static final class Connection {
		final WebRtcStun[] stuns;
		final WebRtcAttr[] attrs;
		final boolean legacyNomination;
		final long sessionId = random.nextLong() & Long.MAX_VALUE;
		final String ufrag = hex(4);
		final String pwd = hex(12);
		final Map<Long, Path> paths = new ConcurrentHashMap<>();
		boolean closed;

		Connection(WebRtcStun[] stuns, WebRtcAttr[] attrs, boolean legacyNomination) {
			this.stuns = stuns;
			this.attrs = attrs;
			this.legacyNomination = legacyNomination;
		}
	}

	/** A candidate that answered the probe, with the local socket that reached it. */
	private static final class Path {
		final DatagramSocket socket;
		final boolean p2p;
		final int priority;

		Path(DatagramSocket socket, boolean p2p, int priority) {
			this.socket = socket;
			this.p2p = p2p;
			this.priority = priority;
		}
	}

	public static void init(WebRtcObserver o) {
		observer = o;
	}

	public static void setDebugDir(String dir) {
		debugDir = dir;
	}

	public static void createNatTraversalConnection(WebRtcStun[] stuns, WebRtcAttr[] attrs, boolean legacyNomination) {
		long id = ids.incrementAndGet();
		connections.put(id, new Connection(stuns, attrs, legacyNomination));
		post(o -> o.connectionCreated(id, true));
	}

	public static void createLocalSdp(long id) {
		Connection c = connections.get(id);
		if (c == null) return;
		StringBuilder sdp = new StringBuilder()
				.append("v=0\r\n")
				.append("o=- ").append(c.sessionId).append(" 2 IN IP4 0.0.0.0\r\n")
				.append("s=-\r\n")
				.append("t=0 0\r\n")
				.append("m=application 9 UDP wireguard\r\n")
				.append("c=IN IP4 0.0.0.0\r\n")
				.append("a=ice-ufrag:").append(c.ufrag).append("\r\n")
				.append("a=ice-pwd:").append(c.pwd).append("\r\n");
		for (WebRtcStun stun : c.stuns) sdp.append("a=ice-server:").append(stun.url).append("\r\n");
		for (WebRtcAttr attr : c.attrs) sdp.append("a=").append(attr.name).append(':').append(attr.value).append("\r\n");
		String offer = sdp.toString();
		debug(id, "offer", offer);
		post(o -> o.localSdpGenerated(id, offer));
	}

	public static void receiveSdpAnswer(long id, String sdp) {
		Connection c = connections.get(id);
		if (c == null) return;
		debug(id, "answer", sdp);
		new Thread(() -> connect(id, c, sdp), "nat-traversal-" + id).start();
	}

	/** Probes every candidate of the answer; the reported port is the local UDP port of the path (the WireGuard listen port). */
	private static void connect(long id, Connection c, String sdp) {
		List<WebRtcAttr> routerAttrs = new ArrayList<>();
		List<String[]> candidates = new ArrayList<>();
		String remoteUfrag = "";
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("a=candidate:")) {
				candidates.add(line.substring("a=candidate:".length()).trim().split("\\s+"));
			} else if (line.startsWith("a=ice-ufrag:")) {
				remoteUfrag = line.substring("a=ice-ufrag:".length()).trim();
			} else if (line.startsWith("a=amplifi_") && line.indexOf(':') > 0) {
				int colon = line.indexOf(':');
				routerAttrs.add(new WebRtcAttr(line.substring(2, colon), line.substring(colon + 1).trim()));
			}
		}
		WebRtcAttr[] attrs = routerAttrs.toArray(new WebRtcAttr[0]);
		byte[] probe = (remoteUfrag + ":" + c.ufrag).getBytes(StandardCharsets.UTF_8);
		long best = -1;
		Path bestPath = null;
		for (String[] fields : candidates) {
			// foundation component transport priority ip port "typ" type
			if (fields.length < 8 || !fields[2].equalsIgnoreCase("udp") || !fields[6].equals("typ")) continue;
			Path path;
			try {
				path = probe(fields[4], Integer.parseInt(fields[5]), !fields[7].equals("relay"), (int) Long.parseLong(fields[3]), probe);
			} catch (NumberFormatException e) {
				continue;
			}
			if (path == null) continue;
			long candidateId = ids.incrementAndGet();
			synchronized (c) {
				if (c.closed) {
					path.socket.close();
					return;
				}
				c.paths.put(candidateId, path);
			}
			String localIp = path.socket.getLocalAddress().getHostAddress();
			String remoteIp = path.socket.getInetAddress().getHostAddress();
			post(o -> o.udpCandidateFound(id, candidateId, attrs, path.p2p, path.socket.getLocalPort(), localIp, remoteIp, path.priority));
			if (bestPath == null || path.p2p && !bestPath.p2p || path.p2p == bestPath.p2p && path.priority > bestPath.priority) {
				best = candidateId;
				bestPath = path;
			}
		}
		if (!c.legacyNomination && bestPath != null) {
			long nominated = best;
			post(o -> o.udpCandidateNominated(id, nominated));
		}
	}

	private static Path probe(String ip, int port, boolean p2p, int priority, byte[] probe) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(0);
			socket.connect(InetAddress.getByName(ip), port);
			socket.setSoTimeout(PROBE_TIMEOUT_MS);
			socket.send(new DatagramPacket(probe, probe.length));
			DatagramPacket reply = new DatagramPacket(new byte[probe.length + 1], probe.length + 1);
			socket.receive(reply);
			if (Arrays.equals(probe, Arrays.copyOf(reply.getData(), reply.getLength()))) return new Path(socket, p2p, priority);
		} catch (IOException | IllegalArgumentException ignored) {
		}
		if (socket != null) socket.close();
		return null;
	}

	public static void nominateCandidate(long connectionId, long candidateId) {
		Connection c = connections.get(connectionId);
		if (c != null && c.paths.containsKey(candidateId)) post(o -> o.udpCandidateNominated(connectionId, candidateId));
	}

	public static void closeConnection(long id) {
		Connection c = connections.remove(id);
		if (c == null) return;
		synchronized (c) {
			c.closed = true;
			for (Path path : c.paths.values()) path.socket.close();
		}
		post(o -> o.connectionClosed(id));
	}

	private static void post(Consumer<WebRtcObserver> event) {
		new Handler(Looper.getMainLooper()).post(() -> {
			WebRtcObserver o = observer;
			if (o != null) event.accept(o);
		});
	}

	private static void debug(long id, String kind, String sdp) {
		String dir = debugDir;
		if (dir == null) return;
		try {
			Files.write(Paths.get(dir, "connection-" + id + "-" + kind + ".sdp"), sdp.getBytes(StandardCharsets.UTF_8));
		} catch (IOException ignored) {
		}
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}
}
