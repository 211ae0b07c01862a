package com.seltetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend on its base_url, 127.0.0.1:8765. It keeps what it is sent and
 * prints each request.
 */
public class Backend {
	public static final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
	public static final List<String> notificationDevices = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
	}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", Backend::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery() + "&"
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		System.out.println("Backend: " + method + " " + path + " " + params);
		int code = 200;
		String body = null;
		byte[] bytes = null;
		if (path.equals("/folio/charges")) {
			body = folioCharges(params.get("confirmationNumber"), params.get("lastName"));
		} else if (method.equals("POST") && path.equals("/devicetokens")) {
			String deviceToken = UUID.randomUUID().toString();
			deviceTokens.put(deviceToken, params.get("registrationId"));
			code = 201;
			body = "{\"deviceToken\":" + quote(deviceToken) + "}";
		} else if (method.equals("PUT") && path.startsWith("/devicetokens/")
				&& deviceTokens.replace(path.substring(14), params.get("currentRegistrationId"), params.get("registrationId"))) {
			body = "{\"deviceToken\":" + quote(path.substring(14)) + "}";
		} else if (method.equals("POST") && path.equals("/notifications/devices")) {
			notificationDevices.add(params.get("authToken") + " " + params.get("registrationId"));
			body = "{\"registered\":true}";
		} else if (path.equals("/image.png")) {
			bytes = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
		}
		if (bytes == null && body == null) {
			code = 404;
			body = path.equals("/folio/charges") ? "Reservation not found" : "Not found";
		}
		if (bytes == null) bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String folioCharges(String confirmationNumber, String lastName) throws IOException {
		boolean found = false;
		StringJoiner charges = new StringJoiner(",", "{\"folioCharges\":[", "]}");
		for (String line : Files.readAllLines(Paths.get("stubs/reservations.txt"))) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("#") || f.length < 2 || !f[0].equalsIgnoreCase(confirmationNumber) || !f[1].equalsIgnoreCase(lastName))
				continue;
			found = true;
			if (f.length < 9) continue;
			charges.add("{\"description\":" + quote(f[2]) + ",\"transactionNumber\":" + quote(f[3])
					+ ",\"date\":" + quote(f[4]) + ",\"amountCharged\":" + Double.parseDouble(f[5])
					+ ",\"amountPaid\":" + Double.parseDouble(f[6]) + ",\"unit\":" + quote(f[7])
					+ (f[8].isEmpty() ? "" : ",\"folioNumber\":" + quote(f[8])) + "}");
		}
		return found ? charges.toString() : null;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new TreeMap<>();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
