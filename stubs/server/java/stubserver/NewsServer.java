/*
 * Stand-in for the news portal's API server: answers the app's "api?m=..." calls, its article, help and
 * about pages and its pictures, all computed from stubs/server/data.json and stubs/server/pics/
 * (or the file named by -Dstubserver.data and the pics/ folder beside it). Listens on loopback only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {

	private static final List<String> FOCUS = Arrays.asList("getFocus", "minshengfocus", "qiyefocus", "yuedufocus", "dutufocus");
	private static final List<String> LISTS = Arrays.asList("getNewslist", "minshenglist", "qiyelist", "yuedulist", "dutulist");

	private final HttpServer server;
	private final JsonObject data;
	private final File pics;
	private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private NewsServer(int port) throws IOException {
		File file = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
		data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		pics = new File(file.getAbsoluteFile().getParentFile(), "pics");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static NewsServer start(int port) throws IOException {
		return new NewsServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String apiUrl() {
		return base() + "/api?m=";
	}

	public void stop() {
		server.stop(0);
	}

	public List<Map<String, String>> feedbacks() {
		return feedbacks;
	}

	private String base() {
		return "http://localhost:" + port();
	}

	private String pic(String name) {
		return base() + "/pic/" + name;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String m = q.containsKey("m") ? q.get("m") : "";
		if (path.startsWith("/pic/")) {
			File f = new File(pics, path.substring(5));
			if (!f.isFile()) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".jpg") ? "image/jpeg" : "image/png";
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
		} else if (path.equals("/page") && item(num(q.get("id"))) != null) {
			JsonObject it = item(num(q.get("id")));
			html(ex, "<h2>" + it.get("title").getAsString() + "</h2><p>" + it.get("title").getAsString()
					+ "。本文由本地服务器提供。</p><img src=\"" + pic(it.get("pic").getAsString())
					+ "\"/><p><a href=\"" + pic("photo.jpg") + "\">查看大图</a></p>");
		} else if (path.equals("/api") && data.getAsJsonObject("pages").has(m)) {
			html(ex, data.getAsJsonObject("pages").get(m).getAsString());
		} else if (path.equals("/api")) {
			Object answer = api(m, q, ex);
			if (answer == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private Object api(String m, Map<String, String> q, HttpExchange ex) throws IOException {
		int catid = num(q.get("catid"));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		if ("startpage".equals(m)) {
			map.put("success", 1);
			map.put("thumb", pic(data.get("startpage").getAsString()));
		} else if ("weather".equals(m)) {
			JsonObject w = data.getAsJsonObject("weather");
			map.put("weather", w.get("weather").getAsString());
			map.put("temp", w.get("temp").getAsString());
			map.put("pm", w.get("pm").getAsInt());
			map.put("img", pic(w.get("img").getAsString()));
		} else if ("getNextChildren".equals(m)) {
			for (JsonElement e : data.getAsJsonArray("categories")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("parent").getAsInt() == catid) {
					Map<String, Object> cat = new LinkedHashMap<String, Object>();
					cat.put("catid", c.get("catid").getAsInt());
					cat.put("catname", c.get("catname").getAsString());
					list.add(cat);
				}
			}
			return list;
		} else if (FOCUS.contains(m)) {
			for (JsonElement e : data.getAsJsonArray("items")) {
				JsonObject it = e.getAsJsonObject();
				if (it.get("catid").getAsInt() == catid && it.has("focus") && it.get("focus").getAsBoolean()) {
					list.add(news(it));
				}
			}
			return list;
		} else if (LISTS.contains(m)) {
			int size = data.get("pageSize").getAsInt();
			int from = (Math.max(num(q.get("page")), 1) - 1) * size;
			for (JsonElement e : data.getAsJsonArray("items")) {
				if (e.getAsJsonObject().get("catid").getAsInt() == catid) {
					list.add(news(e.getAsJsonObject()));
				}
			}
			return from >= list.size() ? new ArrayList<Object>() : list.subList(from, Math.min(from + size, list.size()));
		} else if ("dutushow".equals(m)) {
			JsonArray shows = data.getAsJsonObject("shows").getAsJsonArray(String.valueOf(num(q.get("id"))));
			for (int i = 0; shows != null && i < shows.size(); i++) {
				Map<String, Object> img = new LinkedHashMap<String, Object>();
				img.put("url", pic(shows.get(i).getAsJsonArray().get(0).getAsString()));
				img.put("alt", shows.get(i).getAsJsonArray().get(1).getAsString());
				list.add(img);
			}
			return list;
		} else if ("ad".equals(m)) {
			JsonObject ad = data.getAsJsonObject("ad");
			for (JsonElement e : ad.getAsJsonArray("items")) {
				list.add(news(item(e.getAsInt())));
			}
			map.put("time", ad.get("time").getAsInt());
			map.put("ad", list);
		} else if ("feedback".equals(m)) {
			Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Map<String, String> fb = new LinkedHashMap<String, String>();
			for (String k : new String[] { "name", "email", "phone", "content" }) {
				fb.put(k, form.containsKey(k) ? form.get(k) : "");
			}
			feedbacks.add(fb);
			boolean ok = !fb.get("email").isEmpty() && !fb.get("phone").isEmpty() && !fb.get("content").isEmpty();
			map.put("success", ok ? 1 : 0);
		} else {
			return null;
		}
		return map;
	}

	private JsonObject item(int id) {
		for (JsonElement e : data.getAsJsonArray("items")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Map<String, Object> news(JsonObject it) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		String p = pic(it.get("pic").getAsString());
		n.put("id", it.get("id").getAsInt());
		n.put("catid", it.get("catid").getAsInt());
		n.put("title", it.get("title").getAsString());
		n.put("url", base() + "/page?id=" + it.get("id").getAsInt());
		n.put("img", it.has("img") ? pic(it.get("img").getAsString()) : "");
		n.put("thumb", p);
		n.put("list_pic", p);
		n.put("focus_pic", p);
		return n;
	}

	private static int num(String s) {
		return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private void html(HttpExchange ex, String body) throws IOException {
		String page = "<html><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
		System.out.println("NewsServer listening on " + s.apiUrl());
	}
}
