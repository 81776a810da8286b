/*
 * Stand-in for the app's servers, which can't be had here: one small HTTP server on port 80
 * of the address that the app's host names resolve to (the setting stubs/hosts, given to the
 * JVM as -Djdk.net.hosts.file). It answers every host name the code uses, with state held in
 * memory and seeded from stubs/server-data.json; each group of paths is in a *Routes class
 * beside this one. It also stands in for the SMS gateway: it prints each code it sends and
 * keeps it in smsCodes.
 * Start: KuaiServer.start() (tests), or main() (see README).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.tomato.common.DES;

public class KuaiServer {
	/** the key the app's BaseActivity.encode() sends idtoken with, and login receives it with */
	public static final String TOKEN_KEY = "DES_KEY_PLACEHOLDER";

	public interface Handler {
		/** a JSONObject answers as JSON, a String as an HTML page, a byte[] as a file */
		Object handle(Request request) throws Exception;
	}

	public static class Request {
		public String host, path;
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] body;
		public String contentType;

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static KuaiServer running;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** the state: the data file's sections, changed by the requests */
	public JSONObject data;
	/** the last SMS code sent, by "phone/type" */
	public final Map<String, String> smsCodes = new HashMap<String, String>();

	/** starts the server once per JVM and seeds its state anew from the data file */
	public static synchronized KuaiServer start() throws Exception {
		if (running == null) {
			running = new KuaiServer();
		}
		running.seed();
		return running;
	}

	/** stops the server, as a network failure would; the next start() starts it anew */
	public static synchronized void stop() {
		running.http.stop(0);
		running = null;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("server replacement listening on " + running.http.getAddress());
	}

	private KuaiServer() throws IOException {
		InetAddress address;
		try {
			address = InetAddress.getByName("p.errand-service.example");
		} catch (IOException e) {
			address = InetAddress.getLoopbackAddress();
		}
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::exchange);
		new AccountRoutes().register(this);
		new HomeRoutes().register(this);
		new ErrandRoutes().register(this);
		new OrderRoutes().register(this);
		new ShopRoutes().register(this);
		http.start();
	}

	public void seed() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(
				System.getProperty("kuai.data", "stubs/server-data.json"))), StandardCharsets.UTF_8));
		smsCodes.clear();
	}

	/** path alone, host + path where the same path means different things on two hosts, or "*.png" for any path so ending */
	public void route(String key, Handler handler) {
		routes.put(key, handler);
	}

	private synchronized Object answer(Request request) throws Exception {
		Handler handler = routes.get(request.host + request.path);
		if (handler == null) {
			handler = routes.get(request.path);
		}
		if (handler == null && request.path.lastIndexOf('.') > 0) {	// "*.png": any path with this ending
			handler = routes.get("*" + request.path.substring(request.path.lastIndexOf('.')));
		}
		return handler == null ? null : handler.handle(request);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String host = exchange.getRequestHeaders().getFirst("Host");
		request.host = host == null ? "" : host.split(":")[0];
		request.path = exchange.getRequestURI().getRawPath();
		request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		request.body = readAll(exchange.getRequestBody());
		parse(exchange.getRequestURI().getRawQuery(), request.params);
		if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(request.body, StandardCharsets.UTF_8), request.params);
		}
		byte[] body;
		String type;
		int status = 200;
		try {
			Object result = answer(request);
			if (result instanceof JSONObject) {
				body = result.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (result instanceof String) {
				body = ((String) result).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (result instanceof byte[]) {
				body = (byte[]) result;
				type = request.path.endsWith(".png") ? "image/png" : "application/octet-stream";
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** the query arrives as "&a=1&b=2": the code's URLs end in "?" */
	private static void parse(String query, Map<String, String> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static JSONObject ok(Object value) throws Exception {
		return new JSONObject().put("error", "").put("code", 0).put("data", value == null ? new JSONObject() : value);
	}

	public static JSONObject fail(int code, String error) throws Exception {
		return new JSONObject().put("error", error).put("code", code).put("data", new JSONObject());
	}

	/** an amount kept to the fen, as the data holds amounts ("20.2", "10") */
	public static String fen(double amount) {
		return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** the id after the highest one that the field holds in the array, and above floor */
	public static String nextId(JSONArray array, String field, int floor) throws Exception {
		int id = floor;
		for (int i = 0; i < array.length(); i++) {
			id = Math.max(id, array.getJSONObject(i).getInt(field));
		}
		return String.valueOf(id + 1);
	}

	/** the time now, as the data holds times */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** a small HTML page */
	public static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	/** code 2: the token is not the user's current one, a newer login replaced it */
	public static JSONObject elsewhere() throws Exception {
		return fail(2, "您的账号在其他设备登录");
	}

	/** the decrypted idtoken parameter: "userId|secret", or "" when logged out or unreadable */
	public static String token(Request request) {
		try {
			return new DES(TOKEN_KEY).decrypt(request.get("idtoken"));
		} catch (Exception e) {
			return "";
		}
	}

	/** the user an idtoken parameter stands for, or null when it is not the user's current token */
	public JSONObject user(Request request) throws Exception {
		String[] parts = token(request).split("\\|");
		JSONObject user = find(data.getJSONArray("users"), "id", parts[0]);
		return user != null && parts.length > 1 && parts[1].equals(user.optString("secret")) ? user : null;
	}

	/** the first object of the array whose field has this value */
	public static JSONObject find(JSONArray array, String field, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(field).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}
}
