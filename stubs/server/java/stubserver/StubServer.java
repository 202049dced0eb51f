package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend. The app reaches it through http.proxyHost/http.proxyPort, so
 * every host and context path ends here; requests route on the last path segment to a Servlet,
 * else to the SMS page, the image upload, or files (uploaded, else a generated placeholder).
 */
public class StubServer implements HttpHandler {

	/** Servlet groups, one file per area: add one line per new file. */
	static void registerAll(Map<String, Servlet> m) {
		LoginServlets.register(m);
		CourseServlets.register(m);
		CartServlets.register(m);
		AccountServlets.register(m);
		CameraServlets.register(m);
		HomeworkServlets.register(m);
		ProfileServlets.register(m);
	}

	private static final Gson GSON = new Gson();
	private final Map<String, Servlet> servlets = new HashMap<String, Servlet>();
	private final Store store;
	private HttpServer http;
	private RawQueryFront front;

	private StubServer(Store store) {
		this.store = store;
		registerAll(servlets);
	}

	/** Starts on 127.0.0.1:port (0 = any free port) with fresh state from the seed. */
	public static StubServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(new Store());
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", s);
		s.http.start(); // one dispatcher thread: servlets never run concurrently
		s.front = new RawQueryFront(port, s.http.getAddress().getPort());
		return s;
	}

	public int port() {
		return front.port();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		front.close();
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("StubServer on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// With a proxy the URI is absolute (http://host/ctx/Name?..), else a path; both give the path.
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(ex.getRequestBody());
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> q = parseQuery(uri.getRawQuery());
			if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
				q.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
			}
			System.out.println("[stubserver] " + ex.getRequestMethod() + " " + path + " " + q);
			Servlet s = servlets.get(name);
			if (s != null) {
				Object r = s.handle(q, store);
				String text = r instanceof String ? (String) r : GSON.toJson(r);
				send(ex, 200, r instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
						text.getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("tels.html")) {
				// SMS: nothing is sent; the code is logged and kept for later checks.
				store.smsCodes.put(q.get("tel"), q.get("yzm"));
				System.out.println("[stubserver] SMS code for " + q.get("tel") + ": " + q.get("yzm"));
				send(ex, 200, "text/html; charset=utf-8", "1".getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("uploadimg.php")) {
				upload(ex, ctype, body);
			} else if (store.files.containsKey(path)) {
				send(ex, 200, typeOf(path), store.files.get(path));
			} else if (name.indexOf('.') < 0) {
				System.out.println("[stubserver] no servlet " + name);
				send(ex, 404, "application/json; charset=utf-8",
						("{\"returnCode\":-1,\"message\":\"no servlet " + name + "\"}").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, typeOf(path), placeholder(path));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Stores the first multipart file part (any field name), or a raw body, as /upload/<n>.jpg. */
	private void upload(HttpExchange ex, String ctype, byte[] body) throws IOException {
		byte[] file = body;
		int b = ctype == null ? -1 : ctype.indexOf("boundary=");
		if (b >= 0) {
			file = null;
			byte[] delim = ("--" + ctype.substring(b + 9).replace("\"", "").split(";")[0].trim())
					.getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delim, 0);
			while (at >= 0 && file == null) {
				int head = at + delim.length;
				int next = indexOf(body, delim, head);
				int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
				if (next < 0 || hEnd < 0 || hEnd > next) {
					break;
				}
				String headers = new String(body, head, hEnd - head, StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					int end = next - 2; // CRLF before the delimiter
					file = java.util.Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, end));
				}
				at = next;
			}
		}
		String reply;
		if (file == null || file.length == 0) {
			reply = "{\"return_code\":\"-1\",\"max_url\":\"\"}";
		} else {
			String p = "/upload/" + (++store.uploads) + ".jpg";
			store.files.put(p, file);
			reply = "{\"return_code\":\"0\",\"max_url\":\"" + p + "\"}";
		}
		send(ex, 200, "text/html; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static String ext(String path) {
		String n = path.substring(path.lastIndexOf('/') + 1);
		return n.indexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase();
	}

	private static String typeOf(String path) {
		String e = ext(path);
		if (e.equals("jpg") || e.equals("jpeg")) {
			return "image/jpeg";
		}
		if (e.equals("mp4") || e.equals("3gp") || e.equals("flv") || e.equals("m3u8") || e.equals("mov") || e.equals("avi")) {
			return "video/mp4";
		}
		if (e.equals("html") || e.equals("htm") || e.equals("php") || e.equals("jsp")) {
			return "text/html; charset=utf-8";
		}
		return "image/png";
	}

	/** A video/page placeholder body, or a plain image of one solid colour picked from the path. */
	private static byte[] placeholder(String path) throws IOException {
		String t = typeOf(path);
		if (t.startsWith("video/")) {
			return ("placeholder video " + path).getBytes(StandardCharsets.UTF_8);
		}
		if (t.startsWith("text/html")) {
			return ("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, t.equals("image/jpeg") ? "jpg" : "png", out);
		return out.toByteArray();
	}

	/** Query or form body to a map, decoded as UTF-8; empty pieces (e.g. "&&") are skipped. */
	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			String v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static int indexOf(byte[] a, byte[] key, int from) {
		outer: for (int i = from; i <= a.length - key.length; i++) {
			for (int j = 0; j < key.length; j++) {
				if (a[i + j] != key[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
