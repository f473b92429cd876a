// Stand-in for the geo-IP service (GET /geoip?d=geoip&mode=json) and the my-IP service (GET /myip): locate the
// caller's address in a small table. POST /control/geoip?fail=true|stall|false makes /geoip answer HTTP 500, or
// only after 3 s, so the my-IP fallback can be seen.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GeoIp {
	public enum Failure { NONE, ERROR, STALL }

	private static final Map<String, String[]> places = new ConcurrentHashMap<>(Map.of("127.0.0.1", new String[] {"Riga", "Latvia", "LV"}));
	private static volatile Failure failure = Failure.NONE;

	public static void put(String ip, String city, String country, String countryCode) {
		places.put(ip, new String[] {city, country, countryCode});
	}

	/** From an option "IP=City,Country,CC". */
	static void put(String option) {
		String[] ipAndPlace = option.split("=", 2);
		String[] place = ipAndPlace[1].split(",");
		put(ipAndPlace[0], place[0], place[1], place[2]);
	}

	public static void setFailure(Failure f) {
		failure = f;
	}

	static void mount(HttpServer http) {
		http.createContext("/geoip", exchange -> {
			if (failure == Failure.ERROR) {
				StubServer.send(exchange, 500, "{\"error\":\"geoip unavailable\"}");
				return;
			}
			if (failure == Failure.STALL) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
			}
			JsonArray result = new JsonArray();
			String[] place = places.get(ip(exchange));
			if (place != null) {
				JsonObject info = new JsonObject();
				info.addProperty("country_name", place[1]);
				info.addProperty("country_iso_code", place[2]);
				info.addProperty("city_name", place[0]);
				result.add(info);
			}
			StubServer.send(exchange, 200, result.toString());
		});
		http.createContext("/myip", exchange -> {
			String ip = ip(exchange);
			String[] place = places.getOrDefault(ip, new String[] {null, "Unknown", "XX"});
			JsonObject info = new JsonObject();
			info.addProperty("ip", ip);
			info.addProperty("country", place[1]);
			info.addProperty("cc", place[2]);
			StubServer.send(exchange, 200, info.toString());
		});
		http.createContext("/control/geoip", exchange -> {
			String fail = StubServer.query(exchange).get("fail");
			if (!"POST".equals(exchange.getRequestMethod()) || fail == null) {
				StubServer.send(exchange, 400, "{\"error\":\"POST /control/geoip?fail=true|stall|false\"}");
				return;
			}
			setFailure(fail.equals("stall") ? Failure.STALL : Boolean.parseBoolean(fail) ? Failure.ERROR : Failure.NONE);
			StubServer.send(exchange, 200, "{\"failure\":\"" + failure + "\"}");
		});
	}

	private static String ip(HttpExchange exchange) {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}
}
