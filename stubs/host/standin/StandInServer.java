/*
 * Stand-in for the servers the app talks to, which are not part of this project: the SDK server
 * (token verification, orders, second pay, role reports) and the crash endpoint. It runs on
 * 127.0.0.1 and the JVM's http.proxyHost/http.proxyPort point at it, so the placeholder host names
 * of the app's config (sdk.example, crash.example) reach it. Second pay is billing: unpaid unless
 * a test's own call says paid. Every request is recorded.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class StandInServer {
	/** One request: its path, its form parameters and its raw body. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Request(String path, Map<String, String> params, String body) {
			this.path = path;
			this.params = params;
			this.body = body;
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final HttpServer server;
	private volatile int balance = 0;
	private volatile int orderCode = 0;
	private volatile String orderRefusal = null;
	private volatile boolean secondPayPaid = false;
	private volatile String secondPayAnswer = null;
	private volatile long crashDelay = 0;

	/** Starts the server and points the JVM's HTTP proxy setting at it. */
	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** A test's own call: the player's game-coin balance in the next orders. */
	public void setBalance(int coins) {
		balance = coins;
	}

	/** A test's own call: the pay switch code of the next orders (-1 is off). */
	public void setOrderCode(int code) {
		orderCode = code;
	}

	/** A test's own call: refuse the next orders with this message (null accepts them). */
	public void refuseOrders(String msg) {
		orderRefusal = msg;
	}

	/** A test's own call: whether second pay finds the order paid. */
	public void setSecondPayPaid(boolean paid) {
		secondPayPaid = paid;
	}

	/** A test's own call: second pay answers with this body instead (null answers as usual). */
	public void setSecondPayAnswer(String body) {
		secondPayAnswer = body;
	}

	/** A test's own call: how long the crash endpoint takes to answer. */
	public void setCrashDelay(long millis) {
		crashDelay = millis;
	}

	public List<Request> requestsTo(String path) {
		List<Request> found = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseForm(body);
		requests.add(new Request(path, params, body));
		String host = exchange.getRequestHeaders().getFirst("Host");
		String answer;
		try {
			answer = answer(path, params, host);
		} catch (Exception e) {
			answer = refusal("bad request: " + e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer.equals("") ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String path, Map<String, String> p, String host) throws Exception {
		switch (path) {
		case "/verifyToken": {
			JSONObject pdata = new JSONObject(p.get("pdata"));
			String puid = pdata.getString("puid");
			if (puid.isEmpty() || p.get("ptoken").isEmpty()) {
				return refusal("token无效");
			}
			String digest = sha1(puid + "|" + p.get("ptoken"));
			JSONObject data = new JSONObject()
					.put("userid", String.valueOf(Long.parseLong(sha1(puid).substring(0, 8), 16)))
					.put("username", (pdata.optString("flag").equals("1") ? "wx_" : "qq_") + puid.substring(0, Math.min(8, puid.length())).toLowerCase())
					.put("token", digest);
			return new JSONObject().put("state", 1).put("data", data).toString();
		}
		case "/order": {
			if (orderRefusal != null) {
				return refusal(orderRefusal);
			}
			int ratio = Integer.parseInt(p.get("dradio"));
			int cost = Math.round(Float.parseFloat(p.get("dmoney")) * ratio);
			JSONObject data = new JSONObject()
					.put("moid", UUID.randomUUID().toString().replace("-", ""))
					.put("code", orderCode)
					.put("balance", balance)
					.put("gcradio", ratio)
					.put("save_amt", 0)
					.put("costGameCoins", cost)
					.put("productName", p.get("dcn"))
					.put("zoneid", p.get("dsid"))
					.put("verifyToken", sha1(p.get("doid") + "|" + p.get("token")))
					.put("midasPayUrl", "http://" + host + "/paySecond");
			return new JSONObject().put("state", 1).put("data", data).toString();
		}
		case "/paySecond":
			if (secondPayAnswer != null) {
				return secondPayAnswer;
			}
			return secondPayPaid ? "{\"state\":1,\"msg\":\"\"}" : refusal("订单未支付");
		case "/createRole":
			return "{\"state\":1}";
		case "/root/flash/write.action":
			Thread.sleep(crashDelay);
			return "ok";
		default:
			return "";
		}
	}

	private static String refusal(String msg) {
		return "{\"state\":0,\"msg\":" + JSONObject.quote(msg) + "}";
	}

	private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String sha1(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
