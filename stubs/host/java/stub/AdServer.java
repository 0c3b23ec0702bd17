/*
 * Stand-in for the ad SDK's ad server (the hosts of com.belrerel.ad.UrlConfig), for runs and tests
 * on this machine: a com.sun.net.httpserver server on 127.0.0.1 that answers from its own state.
 * One handler per endpoint:
 *   /getsl                 service locations: every host points at this server, valid for a ttl
 *   /score/getscore        the device's balance (uid), echoing the request's random number
 *   /score/reducescore     deducts points when the balance is enough
 *   /score/addscore        an install report: raises the device's balance
 *   /callbackadscore       a launch report: recorded with its play-time records
 *   /querystat             per ad unit: on or off, from this server's settings
 *   /getfw                 the ad framework: a zip of the folder stubs/host/adserver/fw (an index
 *                          page and conf.data, whose server entries and ttl this server fills in)
 *   /apk/<name>            the files of the folder stubs/host/adserver/apk, with Range (resume)
 * Balances start at 0; only addscore or a test's addPoints raises them. Score answers are
 * "content|||signature": the signature is the SHA-1 (hex) of content, encrypted with this server's
 * RSA private key and Base64-encoded; the SDK (AdFileUtil.decrypt) opens it with the public key.
 */
package stub;

import com.belrerel.ad.AdFileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

public class AdServer {

	/** The private half of AdFileUtil.SERVER_PUBLIC_KEY (PKCS#8, Base64). */
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAPUfjlPzvf28O/9ojr3f7EA3ESobA+Tk420t6GyYzxOpuezp2ieheHYWaWCZPWjdoSXOe2f6JKcGGkvNSue9rXNQI5PKh3z9zDf5aDz8bsArMmJvF+2vh4xXCbhl1AAecnBAuKSv9eER6A1JWQGMBTYHOjPxMwSZRyQtPFkTo7kbAgMBAAECgYBjkRRSlIzFbrreNZ3ZkYXY1aViuYN8695XYFDrH6zpe0U67wh+lY+lQ9g89THlETVecn9dDlXqBEgVJ0f4VusHQvHCrRr3vyQYuRo/Qq8Gvr017R1Wi7MRtGPKvMBQHR+EJpWk95hyksBkhtHrwqnxc+ih0jvALKutykLJwxYzKQJBAPsXLrGz8CV16E4mjSEygcTkMWiyBnd01JMyP25rHfJUYlnFWDQhT8iphTFFsNJuSdagcidNMyrgGH1rQNDF1WMCQQD56oEyt8JtkKRtnnSL3wVIpyYSxHAo5Z3eJeeZy8Ne7jax691WRL5998ZCQmcI5qEL+YvUuHeEL4Y5Aw7PKhbpAkEA908gGLtoXx1BECh8fSQoGOvBlqMyJ1qVPd4SCAnNVy+yJ0Vu2PmugbAmlh9USA+E/rbNeNRa/3H17SJElt0kjQJAJC9ZD4/dveFwfVKxC0N6T1+sOpFor/M3HWAdnX4MRqV1E+PTw1bmwfRrJ1LX+kjyTnqOTXl8DI6Y/446ybINaQJBAMfhKVVM//KCRPvMCHqjVQTMRr7s3A79QuIh2xUTIaz/RYVxh40+55h4WUavidVE6xU2Ze09YIH0UvsiS/ZBFwg=";

	/** Error code of a failed deduction: the balance is less than the points asked for. */
	public static final int CODE_NOT_ENOUGH_POINTS = 200001;
	/** Error code of a score request without a device id or random number. */
	public static final int CODE_BAD_REQUEST = 200002;

	/** Handles one endpoint: the request's parameters (query and form body) in, the answer out. */
	public interface Endpoint {
		/** @return the answer body, or null for a server error (HTTP 500) */
		String answer(Map<String, String> params) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Integer> balances = new HashMap<>();
	private final Map<String, Boolean> unitsOff = new HashMap<>();
	private final List<Map<String, String>> reports = new ArrayList<>();
	private final Map<String, Integer> hits = new HashMap<>();
	private long serviceLocationTtl = 3600000L;
	private final File fwDir = new File("stubs/host/adserver/fw").getAbsoluteFile();
	private final File apkDir = new File("stubs/host/adserver/apk").getAbsoluteFile();
	private boolean reportsFailing = false;

	/** @param port the port on 127.0.0.1, or 0 for any free one */
	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("/getsl", this::getsl);
		route("/score/getscore", this::getscore);
		route("/score/reducescore", this::reducescore);
		route("/score/addscore", this::addscore);
		route("/callbackadscore", this::callbackadscore);
		route("/querystat", this::querystat);
		createContext("/getfw", this::getfw);
		createContext("/apk/", this::apk);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** This server's address, e.g. http://127.0.0.1:12345 (what UrlConfig's hosts are set to). */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Adds a handler for a path that answers something other than text (e.g. a file). */
	public void createContext(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	// ---- settings and state ----

	public synchronized void addPoints(String uid, int points) {
		balances.put(uid, getBalance(uid) + points);
	}

	public synchronized int getBalance(String uid) {
		Integer b = balances.get(uid);
		return b == null ? 0 : b;
	}

	public synchronized void setUnitOff(String adUnitId, boolean off) {
		unitsOff.put(adUnitId, off);
	}

	/** How long the service locations that getsl hands out stay valid (ms). */
	public synchronized void setServiceLocationTtl(long ms) {
		serviceLocationTtl = ms;
	}

	/** While set, launch reports are answered with HTTP 500 and not recorded. */
	public synchronized void setReportsFailing(boolean failing) {
		reportsFailing = failing;
	}

	/** The launch reports received: their parameters (uid, appid, cid, st, tm, ftr, pv, data). */
	public synchronized List<Map<String, String>> getReports() {
		return new ArrayList<>(reports);
	}

	/** How many requests a path has had. */
	public synchronized int getHits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	// ---- endpoints ----

	private synchronized String getsl(Map<String, String> p) throws JSONException {
		JSONObject hosts = new JSONObject();
		hosts.put("fw", getUrl());
		hosts.put("api", getUrl());
		hosts.put("stat", getUrl());
		hosts.put("advt", getUrl());
		JSONObject o = new JSONObject();
		o.put("server", hosts);
		o.put("ttl", System.currentTimeMillis() + serviceLocationTtl);
		return o.toString();
	}

	private synchronized String getscore(Map<String, String> p) throws JSONException {
		String uid = p.get("uid");
		String random = p.get("random");
		if (uid == null || uid.isEmpty() || random == null) {
			return sign(failure(random, CODE_BAD_REQUEST, "缺少设备标识或随机数"));
		}
		JSONObject o = new JSONObject();
		o.put("status", 1);
		o.put("random", random);
		o.put("score", getBalance(uid));
		return sign(o.toString());
	}

	private synchronized String reducescore(Map<String, String> p) throws JSONException {
		String uid = p.get("uid");
		String random = p.get("random");
		if (uid == null || uid.isEmpty() || random == null || p.get("point") == null) {
			return sign(failure(random, CODE_BAD_REQUEST, "缺少设备标识或随机数"));
		}
		int point = Integer.parseInt(p.get("point"));
		int balance = getBalance(uid);
		if (point < 0 || balance < point) {
			return sign(failure(random, CODE_NOT_ENOUGH_POINTS, "积分不足"));
		}
		balances.put(uid, balance - point);
		JSONObject o = new JSONObject();
		o.put("status", 1);
		o.put("random", random);
		o.put("score", balance - point);
		o.put("reduce", point);
		return sign(o.toString());
	}

	private synchronized String addscore(Map<String, String> p) throws JSONException {
		JSONObject o = new JSONObject();
		String uid = p.get("uid");
		String point = p.get("point");
		if (uid == null || uid.isEmpty() || point == null) {
			o.put("result", 0);
			o.put("msg", "缺少设备标识或积分");
			return o.toString();
		}
		addPoints(uid, Integer.parseInt(point));
		o.put("result", 1);
		o.put("score", getBalance(uid));
		return o.toString();
	}

	private synchronized String callbackadscore(Map<String, String> p) throws JSONException {
		if (reportsFailing) {
			return null;
		}
		reports.add(p);
		JSONObject o = new JSONObject();
		o.put("result", 1);
		o.put("msg", "上报成功");
		return o.toString();
	}

	private synchronized String querystat(Map<String, String> p) throws JSONException {
		boolean off = Boolean.TRUE.equals(unitsOff.get(p.get("adunitid")));
		JSONObject o = new JSONObject();
		o.put("result", off ? 0 : 1);
		o.put("msg", off ? "广告位已经关闭" : "广告位已开启");
		return o.toString();
	}

	/** The ad framework: a zip of fwDir; conf.data gets this server in every server entry and a ttl. */
	private void getfw(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(buf)) {
			for (File f : fwDir.listFiles()) {
				byte[] b = Files.readAllBytes(f.toPath());
				if ("conf.data".equals(f.getName())) {
					JSONObject conf = new JSONObject(new String(b, StandardCharsets.UTF_8));
					JSONObject hosts = new JSONObject(getsl(null));
					conf.put("server", hosts.get("server"));
					conf.put("ttl", hosts.get("ttl"));
					b = conf.toString().getBytes(StandardCharsets.UTF_8);
				}
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(b);
				zip.closeEntry();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		sendRange(exchange, "/getfw", buf.toByteArray(), "application/zip");
	}

	/** A file of apkDir, by the name after /apk/. */
	private void apk(HttpExchange exchange) throws IOException {
		File f = new File(apkDir, exchange.getRequestURI().getPath().substring("/apk/".length()));
		if (!f.isFile() || !f.getParentFile().equals(apkDir)) {
			count("/apk/");
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		sendRange(exchange, "/apk/", Files.readAllBytes(f.toPath()), "application/vnd.android.package-archive");
	}

	// ---- helpers ----

	private synchronized void count(String path) {
		hits.merge(path, 1, Integer::sum);
	}

	/** Sends b whole, or from the offset of a "Range: bytes=N-" header on (206, with Content-Range). */
	private void sendRange(HttpExchange exchange, String path, byte[] b, String type) throws IOException {
		count(path);
		try {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0;
			if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
				from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			if (from >= b.length && from > 0) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			if (range != null) {
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			}
			exchange.sendResponseHeaders(range != null ? 206 : 200, b.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(b, from, b.length - from);
			}
		} finally {
			exchange.close();
		}
	}

	private static String failure(String random, int code, String msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("status", 0);
		if (random != null) {
			o.put("random", random);
		}
		o.put("code", code);
		o.put("msg", msg);
		return o.toString();
	}

	/** "content|||signature", the form of every score answer. */
	public static String sign(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] sig = cipher.doFinal(AdFileUtil.sha1(content).getBytes(StandardCharsets.UTF_8));
			return content + "|||" + Base64.getEncoder().encodeToString(sig);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void route(String path, Endpoint endpoint) {
		server.createContext(path, exchange -> {
			try {
				synchronized (this) {
					hits.merge(path, 1, Integer::sum);
				}
				String body = endpoint.answer(params(exchange));
				byte[] b = (body == null ? "server error" : body).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(body == null ? 500 : 200, b.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(b);
				}
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
	}

	/** The query's parameters, then the body's (form encoded). */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(buf);
		}
		parse(buf.toString(StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
