package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's servers, which cannot be had: a small in-process HTTP server on
 * 127.0.0.1 serving both apps (/pinla/... for panzijia, /xlzx/client/*.do for pancypsy).
 * Its state is seeded from stubs/server/data.json ("{base}" in a string becomes this server's
 * address) and changed by the writes it receives. Each area registers its routes in its own class.
 */
public class StubServer {

	/** One request: the query and form fields, and the files of a multipart body. */
	public static class Req {
		public String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final List<byte[]> files = new ArrayList<byte[]>();

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String def) {
			String v = params.get(name);
			return v == null || v.length() == 0 ? def : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name, "" + def).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A route answers a request with a String sent as it is, or an object sent as JSON. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	private static StubServer instance;

	public final Gson gson = new Gson();
	public JsonObject state;
	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> overrides = new HashMap<String, Route>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	/** Starts the server once per test run, points the four settings at it and reseeds its state. */
	public static synchronized StubServer start() throws Exception {
		if (instance == null) {
			instance = new StubServer();
		}
		String port = "" + instance.server.getAddress().getPort();
		System.setProperty("panzijia.host", "127.0.0.1");
		System.setProperty("panzijia.port", port);
		System.setProperty("psy.host", "127.0.0.1");
		System.setProperty("psy.port", port);
		instance.reset();
		return instance;
	}

	private StubServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		server.start();
		PzRoutes.register(this);
		PzReleaseRoutes.register(this);
		PsyHomeRoutes.register(this);
		PsyEnterpriseRoutes.register(this);
		ShopRoutes.register(this);
		PzUserRoutes.register(this);
		PsyPersonRoutes.register(this);
		PzNewsRoutes.register(this);
		PsyQandaRoutes.register(this);
		PsyNewsRoutes.register(this);
		PsyChatTechRoutes.register(this);
		PzProductsRoutes.register(this);
		PsyUserRoutes.register(this);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void reset() throws Exception {
		String seed = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
		state = JsonParser.parseString(seed.replace("{base}", base())).getAsJsonObject();
		uploads.clear();
		overrides.clear();
	}

	/** A test's own route for a path and cmd (null: whatever cmd), in force until the next reset. */
	public synchronized void override(String path, String cmd, Route route) {
		overrides.put(cmd == null ? path : path + "#" + cmd, route);
	}

	/** The route of a path, whatever cmd the request sends. */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** The route of a path for one cmd ("" for a request that sends none); it wins over the path's own. */
	public void route(String path, String cmd, Route route) {
		routes.put(path + "#" + cmd, route);
	}

	/** The list kept under key in the state. */
	public JsonArray list(String key) {
		return state.getAsJsonArray(key);
	}

	/** Page page (from 1) of size items of the list. */
	public static JsonArray page(JsonArray all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(page - 1, 0) * size; i < all.size() && out.size() < size; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	/** The first object of the list whose field equals value, or null. */
	public static JsonObject find(JsonArray all, String field, String value) {
		for (JsonElement e : all) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** What this server answers to a GET of path, as a test reads it. */
	public String fetch(String path) throws Exception {
		return new String(readAll(new java.net.URL(base() + path).openStream()), StandardCharsets.UTF_8);
	}

	/** Keeps an uploaded file and returns the address it is served at. */
	public synchronized String keepUpload(byte[] data) {
		String name = "upload/" + (uploads.size() + 1) + ".png";
		uploads.put(name, data);
		return base() + "/" + name;
	}

	private synchronized void serve(HttpExchange ex) {
		try {
			Req req = new Req();
			req.path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery(), req);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), req);
			}
			byte[] out;
			String contentType = "application/json; charset=UTF-8";
			String name = req.path.substring(req.path.lastIndexOf('/', req.path.lastIndexOf('/') - 1) + 1);
			if (uploads.containsKey(name)) {
				out = uploads.get(name);
				contentType = "image/png";
			} else if (req.path.contains("/img/")) {
				out = image(req.path);
				contentType = "image/png";
			} else {
				Route route = overrides.get(req.path + "#" + req.get("cmd", ""));
				if (route == null) {
					route = overrides.get(req.path);
				}
				if (route == null) {
					route = routes.get(req.path + "#" + req.get("cmd", ""));
				}
				if (route == null) {
					route = routes.get(req.path);
				}
				if (route == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				Object result = route.handle(req);
				out = (result instanceof String ? (String) result : gson.toJson(result)).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** A small picture in a colour of its own for each address. */
	private static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		// the hash times the golden ratio, top byte as hue: paths that differ in one digit get far-apart colours
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.5f, 0.8f)));
		g.fillRect(0, 0, 64, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void parseForm(String form, Req req) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			int n = head.indexOf("name=\"");
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			if (head.contains("filename=")) {
				req.files.add(value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}
}
