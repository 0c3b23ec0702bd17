/*
 * Stand-in for the app's own server (not to be had here): answers the ad wall switch request,
 * POST /api/getAdwallOnoff.do with busi_code and market_key, as JSON {"status":1,"onoff":N}. The
 * switch comes from its own settings: one value per market key, and a default for other keys.
 * A request for another business code gets status 0. It listens on this machine at the port of
 * AdConfig.serverUrl (the system property jiangwen.serverUrl points the app and it elsewhere).
 */
package stub;

import com.belrerel.jiangwen.common.config.AdConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	private static AppServer running;

	private final HttpServer server;
	private final Map<String, Integer> onoffByMarket = new ConcurrentHashMap<String, Integer>();
	private volatile int defaultOnoff;

	private AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/getAdwallOnoff.do", this::onOff);
		server.start();
	}

	/** Starts the server at AdConfig.serverUrl's port, once; later calls return the same one. */
	public static synchronized AppServer start() throws IOException {
		if (running == null) {
			running = new AppServer(URI.create(AdConfig.serverUrl).getPort());
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/** Sets the switch the server answers for one market key. */
	public void setOnoff(String marketKey, int onoff) {
		onoffByMarket.put(marketKey, onoff);
	}

	/** Sets the switch for market keys that have no value of their own. */
	public void setDefaultOnoff(int onoff) {
		defaultOnoff = onoff;
	}

	private void onOff(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
		String body;
		if (!"POST".equals(exchange.getRequestMethod()) || !"jiangwen".equals(form.get("busi_code"))) {
			body = "{\"status\":0}";
		} else {
			Integer onoff = onoffByMarket.get(String.valueOf(form.get("market_key")));
			body = "{\"status\":1,\"onoff\":" + (onoff != null ? onoff : defaultOnoff) + "}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
