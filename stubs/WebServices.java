/*
 * Stand-in for the two web services that the Artwork and Lyric services call, which can't be
 * reached here: the album-info service (ws.audioscrobbler.com/2.0/?method=album.getinfo) and the
 * lyrics wiki (lyrics.wikia.com/<artist>:<title>). It serves from the files beside it, read on
 * each request:
 *   stubs/albums/<artist>/<album>/<size>.png   one image per size (small ... mega)
 *   stubs/lyrics/<artist>/<title>.txt           a song's text
 *   stubs/lyrics/<artist>/<title>.html          a song's whole page, sent as it is
 * Start from the project's root: java stubs/WebServices.java PORT (0 picks a free port; the first line printed names it).
 * The app reaches it as a proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServices {

	static final List<String> SIZES = Arrays.asList("small", "medium", "large", "extralarge", "mega");

	static final File DATA = new File("stubs");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", WebServices::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			// Any path under /2.0/ is answered as album info; unlike the real API, which picks the
			// call from the method parameter and requires an api_key, this stub ignores both.
			if (path.startsWith("/2.0/")) {
				albumInfo(exchange);
			} else if (path.startsWith("/images/")) {
				String[] parts = path.substring("/images/".length()).split("/");
				File file = new File(DATA, "albums/" + parts[0] + "/" + parts[1] + "/" + parts[2]);
				send(exchange, file.isFile() ? 200 : 404, "image/png", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
			} else {
				lyricPage(exchange, path.substring(1));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void albumInfo(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String artist = query.get("artist"), album = query.get("album");
		File folder = new File(DATA, "albums/" + artist + "/" + album);
		String json;
		if (artist == null || album == null || !folder.isDirectory()) {
			json = "{\"error\":6,\"message\":\"Album not found\"}";
		} else {
			StringBuilder images = new StringBuilder();
			for (String size : SIZES) {
				if (new File(folder, size + ".png").isFile()) {
					// Image links point back at the Host the request named, so this stub serves
					// the images too; the real service links them to a separate image host.
					String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/"
							+ encode(artist) + "/" + encode(album) + "/" + size + ".png";
					images.append(images.length() == 0 ? "" : ",")
							.append("{\"#text\":").append(quote(url)).append(",\"size\":\"").append(size).append("\"}");
				}
			}
			json = "{\"album\":{\"name\":" + quote(album) + ",\"artist\":" + quote(artist)
					+ ",\"image\":[" + images + "]}}";
		}
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void lyricPage(HttpExchange exchange, String page) throws IOException {
		int colon = page.indexOf(':');
		String song = colon < 0 ? null : "lyrics/" + page.substring(0, colon) + "/" + page.substring(colon + 1);
		File file = song == null ? null : new File(DATA, song + ".txt");
		File whole = song == null ? null : new File(DATA, song + ".html");
		if (whole != null && whole.isFile()) {
			send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(whole.toPath()));
			return;
		}
		if (file == null || !file.isFile()) {
			send(exchange, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder box = new StringBuilder();
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).strip();
		text.codePoints().forEach(c -> box.append(c == '\n' ? "<br />" : "&#" + c + ";"));
		String html = "<html><body><h1>" + page + "</h1>\n<div class='lyricbox'>" + box
				+ "\n<div class='lyricsbreak'></div>\n</div></body></html>";
		send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
