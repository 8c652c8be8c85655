/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The HTTP side: placeholder images, the update file, device registration and the weather; Home
 * adds the picture upload and geocoding.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpSide {
	private final HttpServer server;
	private final Path dir;
	private final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();

	public HttpSide(Path dir, SeedData data, String host, int port) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/img/", this::image);
		server.createContext("/download/app.apk", e -> send(e, 200, Files.readAllBytes(dir.resolve("download/app.apk")),
				"application/vnd.android.package-archive"));
		server.createContext("/device", this::device);
		Home.http(server, data);
		server.createContext("/ig/api", e -> send(e, 200, Detail.weather(data, e.getRequestURI().getRawQuery())
				.getBytes(StandardCharsets.UTF_8), "text/xml; charset=UTF-8"));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The device registrations received so far (fields device_idef, device_url, softwarename, ...). */
	public List<Map<String, String>> devices() {
		return new ArrayList<>(devices);
	}

	/** GET /img/store/1_si.png serves img/store/1.png (the _si, _mi, _li size suffixes are dropped). */
	private void image(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/img/".length());
		path = path.replace("_si.", ".").replace("_mi.", ".").replace("_li.", ".");
		Path file = dir.resolve("img").resolve(path).normalize();
		if (path.contains("..") || !Files.isRegularFile(file)) {
			send(exchange, 404, new byte[0], "text/plain");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file), path.endsWith(".png") ? "image/png" : "application/octet-stream");
	}

	/** POST /device with form fields device_idef, device_url, softwarename (UTF-8). */
	private void device(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		devices.add(form);
		System.out.println("standin: device " + form);
		send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
