// Stand-in for the Amplifi SSO API (client and device bases) and the WeChat OAuth access-token endpoint.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Sso {

    static final String WECHAT_APP_ID = "wx-teleport";
    static final String WECHAT_APP_SECRET = "wx-secret";
    static final String WECHAT_CODE = "good-code";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] TURN_SECRET = "sso-turn-secret".getBytes(StandardCharsets.UTF_8);

    static final class User {
        String id;
        String firstName;
        String lastName;
        String username;
        String profileImg;
        String email;
        transient String openid;
    }

    static final class Device {
        String id;
        String name;
        String type;
        String mac;
        boolean isConnected;
        String license;
        String localIp;
        String owner;
        Long connectedSince;
        long lastSeen;
        transient String authKey;
    }

    /** provider ("google", "facebook", "weixin") -> access token -> user */
    private final Map<String, Map<String, User>> tokens = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Map<String, Device>> devices = new HashMap<>();
    /** adoption key -> device id it was issued for */
    private final Map<String, String> adoptionKeys = new HashMap<>();
    private final Map<String, User> wechatCodes = new HashMap<>();

    private Sso() {
        User ann = new User();
        ann.id = "u-ann-lee";
        ann.firstName = "Ann";
        ann.lastName = "Lee";
        ann.username = "annlee";
        ann.profileImg = "img/annlee.png";
        ann.email = "ann.lee@example.com";
        ann.openid = "o-ann-lee";
        for (String provider : new String[] {"google", "facebook", "weixin"}) {
            tokens.put(provider, new HashMap<>());
        }
        tokens.get("google").put("good-google", ann);
        tokens.get("facebook").put("good-facebook", ann);
        tokens.get("weixin").put("good-wechat", ann);
        wechatCodes.put(WECHAT_CODE, ann);

        long now = System.currentTimeMillis();
        Map<String, Device> annDevices = new LinkedHashMap<>();
        annDevices.put("d-home", device("d-home", "Home", "router", "78:8A:20:00:00:01", true, "192.168.1.1", ann, now));
        annDevices.put("d-office", device("d-office", "Office", "mesh-point", "78:8A:20:00:00:02", false, "192.168.1.2", ann, now));
        devices.put(ann.id, annDevices);
    }

    public static void mount(HttpServer server) {
        Sso sso = new Sso();
        server.createContext("/sso/client/", exchange -> sso.handle(exchange, "/sso/client/", true));
        server.createContext("/sso/device/", exchange -> sso.handle(exchange, "/sso/device/", true));
        server.createContext("/wechat/", exchange -> sso.handle(exchange, "/wechat/", false));
    }

    private static Device device(String id, String name, String type, String mac, boolean connected, String localIp, User owner, long now) {
        Device d = new Device();
        d.id = id;
        d.name = name;
        d.type = type;
        d.mac = mac;
        d.isConnected = connected;
        d.localIp = localIp;
        d.owner = owner.id;
        d.license = randomHex(16);
        d.authKey = randomHex(16);
        d.lastSeen = now;
        d.connectedSince = connected ? now : null;
        return d;
    }

    private void handle(HttpExchange exchange, String base, boolean sso) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(base.length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange.getRequestBody());
            synchronized (this) {
                if (sso) {
                    api(exchange, exchange.getRequestMethod(), path, query, body);
                } else {
                    wechat(exchange, path, query);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws IOException {
        String[] seg = path.split("/");
        if (seg.length == 3 && seg[0].equals("auth") && seg[2].equals("token") && tokens.containsKey(seg[1])) {
            if (!method.equals("GET")) {
                error(exchange, 405, "method not allowed");
                return;
            }
            login(exchange, seg[1], query);
            return;
        }
        User user = sessionUser(exchange);
        boolean known = path.equals("user/self") || path.equals("devices") || path.equals("iceConfig")
                || (seg.length >= 2 && seg[0].equals("devices") && seg.length <= 3);
        if (!known) {
            error(exchange, 404, "not found");
            return;
        }
        if (user == null) {
            error(exchange, 401, "unauthorized");
            return;
        }
        Map<String, Device> owned = devices.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        if (path.equals("user/self") && method.equals("GET")) {
            send(exchange, 200, user, null);
        } else if (path.equals("devices") && method.equals("GET")) {
            send(exchange, 200, new ArrayList<>(owned.values()), null);
        } else if (path.equals("iceConfig") && method.equals("GET")) {
            send(exchange, 200, iceConfig(user), null);
        } else if (path.equals("devices/register") && method.equals("POST")) {
            register(exchange, user, owned, json(body));
        } else if (path.equals("devices/adoption-key") && method.equals("POST")) {
            adoptionKey(exchange, json(body));
        } else if (seg.length == 2 && method.equals("DELETE")) {
            if (owned.remove(seg[1]) == null) {
                error(exchange, 404, "unknown device");
            } else {
                Map<String, Object> ok = new LinkedHashMap<>();
                ok.put("success", true);
                send(exchange, 200, ok, null);
            }
        } else if (seg.length == 3 && seg[2].equals("connect") && method.equals("POST")) {
            connect(exchange, owned.get(seg[1]), json(body));
        } else {
            error(exchange, 405, "method not allowed");
        }
    }

    private void login(HttpExchange exchange, String provider, Map<String, String> query) throws IOException {
        User user = tokens.get(provider).get(query.get("access_token"));
        String openid = query.get("openid");
        if (user == null || (provider.equals("weixin") && openid != null && !openid.equals(user.openid))) {
            error(exchange, 401, "invalid token");
            return;
        }
        String sid = randomHex(16);
        sessions.put(sid, user);
        send(exchange, 200, user, "sid=" + sid + "; Path=/");
    }

    private User sessionUser(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sid") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private void register(HttpExchange exchange, User user, Map<String, Device> owned, JsonObject req) throws IOException {
        String deviceId = string(req, "deviceId");
        String publicKey = string(req, "publicKey");
        if (deviceId == null || publicKey == null) {
            error(exchange, 400, "deviceId and publicKey are required");
            return;
        }
        // a device may register with the adoption key it was handed instead of its id
        String adopted = adoptionKeys.remove(deviceId);
        if (adopted != null) {
            deviceId = adopted;
        }
        if (owned.containsKey(deviceId)) {
            error(exchange, 409, "device already registered");
            return;
        }
        Device d = device(deviceId, "Device " + deviceId, "router", null, false, null, user, System.currentTimeMillis());
        owned.put(d.id, d);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("deviceId", d.id);
        reply.put("license", d.license);
        reply.put("authKey", d.authKey);
        send(exchange, 200, reply, null);
    }

    private void adoptionKey(HttpExchange exchange, JsonObject req) throws IOException {
        String deviceId = string(req, "deviceId");
        if (deviceId == null) {
            error(exchange, 400, "deviceId is required");
            return;
        }
        String key = randomHex(4).toUpperCase();
        adoptionKeys.put(key, deviceId);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("deviceId", deviceId);
        reply.put("adoptionKey", key);
        send(exchange, 200, reply, null);
    }

    private void connect(HttpExchange exchange, Device device, JsonObject req) throws IOException {
        String offer = string(req, "message");
        if (device == null) {
            error(exchange, 404, "unknown device");
        } else if (!device.isConnected) {
            error(exchange, 409, "device offline");
        } else if (offer == null || !offer.startsWith("v=0")) {
            error(exchange, 400, "invalid offer");
        } else {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("answer", answer(offer));
            send(exchange, 200, reply, null);
        }
    }

    /** The device's SDP answer: the offer's media sections, with the device's ICE credentials and a host candidate. */
    private static String answer(String offer) {
        String ufrag = randomHex(4);
        String pwd = randomHex(12);
        StringBuilder sdp = new StringBuilder();
        boolean inMedia = false;
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                if (inMedia) {
                    mediaAttributes(sdp, ufrag, pwd);
                }
                inMedia = true;
            }
            if (line.startsWith("o=")) {
                sdp.append("o=- ").append(Math.abs(RANDOM.nextLong())).append(" 2 IN IP4 127.0.0.1\r\n");
            } else if (!line.isEmpty() && !line.startsWith("a=candidate") && !line.startsWith("a=ice-")
                    && !line.startsWith("a=setup") && !line.startsWith("a=end-of-candidates")) {
                sdp.append(line).append("\r\n");
            }
        }
        if (inMedia) {
            mediaAttributes(sdp, ufrag, pwd);
        }
        return sdp.toString();
    }

    private static void mediaAttributes(StringBuilder sdp, String ufrag, String pwd) {
        sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n")
                .append("a=ice-pwd:").append(pwd).append("\r\n")
                .append("a=setup:active\r\n")
                .append("a=candidate:1 1 UDP 2130706431 127.0.0.1 ").append(40000 + RANDOM.nextInt(20000)).append(" typ host\r\n");
    }

    /** A STUN entry and a TURN entry with REST-style credentials (expiry:user, HMAC-SHA1 of it) valid for a day. */
    private static List<Map<String, Object>> iceConfig(User user) {
        List<Map<String, Object>> servers = new ArrayList<>();
        Map<String, Object> stun = new LinkedHashMap<>();
        stun.put("urls", new String[] {"stun:127.0.0.1:3478"});
        servers.add(stun);
        String username = (System.currentTimeMillis() / 1000 + 86400) + ":" + user.id;
        Map<String, Object> turn = new LinkedHashMap<>();
        turn.put("urls", new String[] {"turn:127.0.0.1:3478?transport=udp", "turn:127.0.0.1:3478?transport=tcp"});
        turn.put("username", username);
        turn.put("credential", hmac(username));
        servers.add(turn);
        return servers;
    }

    private void wechat(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (!path.equals("sns/oauth2/access_token")) {
            error(exchange, 404, "not found");
            return;
        }
        // In this stub a code stays in wechatCodes after it is exchanged and never expires, unlike
        // WeChat, which accepts an authorization code only once and only for a few minutes.
        User user = wechatCodes.get(query.get("code"));
        if (user == null || !WECHAT_APP_ID.equals(query.get("appid")) || !WECHAT_APP_SECRET.equals(query.get("secret"))
                || !"authorization_code".equals(query.get("grant_type"))) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("errcode", 40029);
            reply.put("errmsg", "invalid code");
            send(exchange, 200, reply, null);
            return;
        }
        String accessToken = "wx-" + randomHex(12);
        // The issued access token stays valid here for as long as the stub runs, although the
        // reply says it expires in 7200 seconds as a WeChat token does.
        tokens.get("weixin").put(accessToken, user);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", accessToken);
        reply.put("expires_in", 7200);
        reply.put("refresh_token", "wxr-" + randomHex(12));
        reply.put("openid", user.openid);
        reply.put("scope", "snsapi_userinfo");
        send(exchange, 200, reply, null);
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", message);
        send(exchange, status, reply, null);
    }

    private static void send(HttpExchange exchange, int status, Object reply, String setCookie) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject json(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty() ? null : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(TURN_SECRET, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
