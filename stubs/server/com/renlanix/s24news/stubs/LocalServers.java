// Stand-in for the two outside servers the app calls, which can't be had here: the SMS gateway
// (/smsapi.aspx) and the push backend (/android/register.asp), served on 127.0.0.1:80. stubs/hosts
// points sms.example and backend.example at this machine. Compiled for the tests only.
package com.renlanix.s24news.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalServers {
	/** Messages the gateway was asked to send, each with "to" and "message", oldest first. */
	public final List<Map<String, String>> outbox = Collections.synchronizedList(new ArrayList<>());
	/** Registrations the backend keeps, each with email, regid, contactno, type and appname. */
	public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
	private final HttpServer server;

	public LocalServers() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/smsapi.aspx", ex -> {
			Map<String, String> q = query(ex);
			for (String key : new String[] { "username", "password", "sender", "to", "message", "route" }) {
				if (!q.containsKey(key)) {
					answer(ex, 400, "ERROR: missing " + key);
					return;
				}
			}
			Map<String, String> sms = new LinkedHashMap<>();
			sms.put("to", q.get("to"));
			sms.put("message", q.get("message"));
			outbox.add(sms);
			answer(ex, 200, "OK: message " + outbox.size() + " queued for " + q.get("to") + " from " + q.get("sender"));
		});
		server.createContext("/android/register.asp", ex -> {
			Map<String, String> q = query(ex);
			if (q.get("regid") == null || q.get("regid").isEmpty()) {
				answer(ex, 400, "ERROR: no regid");
				return;
			}
			registrations.add(q);
			answer(ex, 200, "REGISTERED " + q.get("email") + " " + q.get("contactno") + " " + q.get("regid")
					+ " (" + registrations.size() + ")");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
