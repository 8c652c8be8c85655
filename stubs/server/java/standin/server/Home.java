/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The home tab's entries: rankings, notices, other products, the public square, public stores;
 * and on the HTTP side the picture upload and the geocoding of a new store's address.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class Home {
	private final SeedData data;
	/** Pictures received by POST /upload, by the path the answer named ("upload/1.png"). */
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	private Home(SeedData data) {
		this.data = data;
	}

	static void register(Methods methods, SeedData data) {
		Home home = new Home(data);
		methods.add("Top&viewTop", p -> home.rows(() -> Replies.fields(data.section("top"),
				"stparentname", "stchildname", "idtoprecommend")));
		methods.add("Top&viewTopList", home::viewTopList);
		methods.add("StoreManage&viewAllNoticeList", p -> home.rows(() -> Replies.fields(data.section("notice"),
				"dtpub", "msgtitile", "idobjtype", "idobject")));
		methods.add("StoreManage&viewNotcieDetail", home::viewNoticeDetail);
		methods.add("VsersionControl&viewAllClient", p -> home.rows(() -> Replies.fields(
				Replies.page(data.section("client"), p), "clientname", "clientintro", "updateurl")));
		methods.add("Square&viewPublicSquare", p -> home.square(p, null));
		methods.add("Square&viewMySquare", p -> home.square(p, p.get("userid")));
		methods.add("PublicStore&viewPublicStore", home::viewPublicStore);
		methods.add("PublicStore&addStore", home::addStore);
	}

	/** POST /upload, GET /img/upload/... and GET /geocode/json?address=... on the HTTP side. */
	static void http(HttpServer server, SeedData data) {
		Home home = new Home(data);
		server.createContext("/upload", home::upload);
		server.createContext("/img/upload/", home::uploaded);
		server.createContext("/geocode/json", home::geocode);
	}

	private List<Map<String, String>> rows(Supplier<List<Map<String, String>>> rows) {
		synchronized (data) {
			return rows.get();
		}
	}

	/** The stores of ranking idtoprecommend, best first (at most 10: the app has 10 rank badges). */
	private List<Map<String, String>> viewTopList(Map<String, String> params) {
		synchronized (data) {
			List<Map<String, String>> rows = new ArrayList<>();
			Map<String, String> top = data.find("top", "idtoprecommend", params.get("idtoprecommend"));
			if (top == null) {
				return rows;
			}
			for (String id : top.get("stores").split(" ")) {
				Map<String, String> store = data.find("store", "id", id);
				if (store != null && rows.size() < 10) {
					rows.add(row("img", store.get("image"), "storename", store.get("name"),
							"smgeneralstar", store.get("stars"), "address", store.get("address"),
							"idobject", store.get("id"), "idobjtype", "1"));
				}
			}
			return rows;
		}
	}

	/** The notice of object idobject/idobjtype with the title the list showed. */
	private List<Map<String, String>> viewNoticeDetail(Map<String, String> params) {
		synchronized (data) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> notice : data.section("notice")) {
				if (notice.get("idobject").equals(params.get("idobject"))
						&& notice.get("idobjtype").equals(params.get("idobjtype"))
						&& notice.get("msgtitile").equals(params.get("msgtitile"))) {
					rows.add(row("msgtitile", notice.get("msgtitile"), "msgcontent", notice.get("msgcontent")));
				}
			}
			return rows;
		}
	}

	/**
	 * One page of what users did, newest first: everyone's (user null), or the user's own and
	 * those of the users they follow.
	 */
	private List<Map<String, String>> square(Map<String, String> params, String user) {
		synchronized (data) {
			List<String> users = new ArrayList<>();
			if (user != null) {
				users.add(user);
				for (Map<String, String> follow : data.section("follow")) {
					if (user.equals(follow.get("iduser"))) {
						users.add(follow.get("attuserid"));
					}
				}
			}
			List<Map<String, String>> doings = new ArrayList<>();
			for (Map<String, String> doing : data.section("doing")) {
				if (user == null || users.contains(doing.get("iduser"))) {
					doings.add(doing);
				}
			}
			doings.sort(Comparator.comparing((Map<String, String> d) -> d.get("dtdate")).reversed());
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> doing : Replies.page(doings, params)) {
				Map<String, String> who = data.find("user", "id", doing.get("iduser"));
				rows.add(row("dtdate", doing.get("dtdate"), "usernicename", who == null ? "" : who.get("nickname"),
						"methodtype", doing.get("methodtype"), "stvpname", doing.get("stvpname"),
						"stcomment", doing.get("stcomment"), "idobject", doing.get("idobject"),
						"idobjtype", doing.get("idobjtype"), "iduser", doing.get("iduser")));
			}
			return rows;
		}
	}

	/** One page of the stores users added to corp idcorp, newest first. */
	private List<Map<String, String>> viewPublicStore(Map<String, String> params) {
		synchronized (data) {
			List<Map<String, String>> stores = new ArrayList<>();
			for (Map<String, String> store : data.section("publicstore")) {
				if (store.get("idcorp").equals(params.get("idcorp"))) {
					stores.add(0, store);
				}
			}
			return Replies.fields(Replies.page(stores, params), "img", "storename", "smgeneralstar", "address",
					"stgooglecoordinate", "idobject", "idobjtype");
		}
	}

	/**
	 * Adds a store for user id: addstoreflag "0" when a store of that name is already listed,
	 * "2" without a name or a known user, else "1".
	 */
	private List<Map<String, String>> addStore(Map<String, String> params) {
		synchronized (data) {
			String name = params.getOrDefault("stname", "").trim();
			String flag;
			if (name.isEmpty() || data.find("user", "id", params.get("id")) == null) {
				flag = "2";
			} else if (named("publicstore", "storename", name) || named("store", "name", name)) {
				flag = "0";
			} else {
				List<Map<String, String>> stores = data.section("publicstore");
				stores.add(row("idobject", data.nextId("publicstore", "idobject"), "idcorp", params.get("idcorp"),
						"idobjtype", params.get("idobjtype"), "storename", name,
						"address", params.get("stnationaladdress"), "stgooglecoordinate", params.get("stgooglecoordinate"),
						"smgeneralstar", "", "img", params.get("stimage"), "iduser", params.get("id"),
						"stdescformobile", params.get("stdescformobile")));
				flag = "1";
			}
			return List.of(row("addstoreflag", flag));
		}
	}

	private boolean named(String section, String field, String name) {
		for (Map<String, String> record : data.section(section)) {
			if (name.equalsIgnoreCase(record.get(field))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> row(String... namesAndValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * POST /upload, multipart/form-data: keeps the first file part and answers the path it is
	 * kept under ("upload/1.png"), which the images address (imgUrl) serves.
	 */
	private void upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] file = null;
		String filename = "";
		if (at >= 0) {
			byte[] boundary = ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary, 0);
			int headersEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headersEnd < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
					.getBytes(StandardCharsets.ISO_8859_1), headersEnd);
			if (end >= 0) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				int name = headers.indexOf("filename=\"");
				if (name >= 0) {
					filename = headers.substring(name + 10, headers.indexOf('"', name + 10));
					file = Arrays.copyOfRange(body, headersEnd + 4, end);
				}
			}
		}
		if (file == null || file.length == 0) {
			HttpSide.send(exchange, 400, "no file".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		int dot = filename.lastIndexOf('.');
		String path = "upload/" + (uploads.size() + 1) + (dot >= 0 ? filename.substring(dot).toLowerCase() : ".png");
		uploads.put(path, file);
		System.out.println("standin: upload " + filename + " -> " + path);
		HttpSide.send(exchange, 200, path.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	/** GET /img/upload/1_si.png serves upload/1.png (the size suffixes dropped, as for the other images). */
	private void uploaded(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/img/".length());
		byte[] file = uploads.get(path.replace("_si.", ".").replace("_mi.", ".").replace("_li.", "."));
		if (file == null) {
			HttpSide.send(exchange, 404, new byte[0], "text/plain");
		} else {
			HttpSide.send(exchange, 200, file, path.endsWith(".png") ? "image/png" : "image/jpeg");
		}
	}

	/**
	 * GET /geocode/json?address=..., answered in the Google geocoding JSON form from the known
	 * addresses: the stores' and the "geocode" section's (case and surrounding spaces ignored).
	 */
	private void geocode(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String address = "";
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("address=")) {
				address = URLDecoder.decode(pair.substring("address=".length()), StandardCharsets.UTF_8).trim();
			}
		}
		String coordinate = null;
		synchronized (data) {
			for (String section : new String[] { "store", "geocode" }) {
				for (Map<String, String> record : data.section(section)) {
					if (coordinate == null && address.equalsIgnoreCase(record.get("address"))) {
						coordinate = record.get("coordinate");
					}
				}
			}
		}
		// Unlike Google's geocoding service, which resolves any address it can parse and gives
		// each result formatted_address, address_components, place_id and types as well as
		// geometry, this stub finds only an address that matches a known one exactly (case and
		// surrounding spaces aside). It answers only geometry.location, and any other address gets
		// ZERO_RESULTS.
		String json = "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		if (coordinate != null) {
			String[] latLng = coordinate.replace("(", "").replace(")", "").split(",");
			json = "{\"results\":[{\"geometry\":{\"location\":{\"lat\":" + latLng[0].trim() + ",\"lng\":"
					+ latLng[1].trim() + "}}}],\"status\":\"OK\"}";
		}
		HttpSide.send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
			int k = 0;
			while (k < what.length && in[i + k] == what[k]) {
				k++;
			}
			if (k == what.length) {
				return i;
			}
		}
		return -1;
	}
}
