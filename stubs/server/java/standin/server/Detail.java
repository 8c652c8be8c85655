/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The store page's methods: the store (or a store users added), its pictures, comments,
 * favourites and follows; and the weather answer of the HTTP side.
 */
package standin.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Detail {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static void register(Methods methods, SeedData data) {
		methods.add("StoreDetail&viewStoreDetail", p -> storeDetail(data, p));
		methods.add("StoreDetail&viewStoreUserDetail", p -> userDetail(data, p));
		methods.add("StoreDetail&viewImgList", p -> Replies.fields(of(data, "storepicture", p), "img"));
		methods.add("Comments&viewComments", p -> Replies.page(comments(data, p), p));
		methods.add("Comments&viewCommentDetail", p -> ownComment(data, p));
		methods.add("Comments&addCommentsAndView", p -> addComment(data, p));
		methods.add("Comments&storeComment", p -> storeComment(data, p));
		methods.add("Favourites&addFavourites", p -> flag("addfavouritesflag",
				add(data, "favourite", "iduser", p) ? "1" : "3"));
		methods.add("Favourites&dropFavourites", p -> flag("dropfavouritesflag",
				drop(data, "favourite", "iduser", p) ? "1" : "0"));
		methods.add("StoreManage&addAttention", p -> flag("addflag",
				add(data, "attention", "deviceidef", p) ? "1" : "0"));
		methods.add("StoreManage&dropAttention", p -> flag("dropflag",
				drop(data, "attention", "deviceidef", p) ? "1" : "0"));
	}

	/** The store record with its details, in the client's field names; none for an unknown id. */
	private static List<Map<String, String>> storeDetail(SeedData data, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			Map<String, String> store = store(data, p.get("idobject"));
			if (store == null) {
				return rows;
			}
			Map<String, String> more = store.containsKey("description") ? store : first(of(data, "storedetail", p));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("idrestaurant", store.get("id"));
			row.put("idobjtype", p.get("idobjtype"));
			row.put("strestname", store.get("name"));
			row.put("strestimage", store.get("image"));
			row.put("smgeneralstar", store.get("stars"));
			row.put("stgooglecoordinate", store.get("coordinate"));
			row.put("staddress", store.get("address"));
			row.put("sttelephone", store.get("tel"));
			row.put("sttelformible", store.get("tel").replace(" ", ""));
			row.put("servicedate", store.get("hours"));
			row.put("stofferdesc", more.getOrDefault("offers", ""));
			row.put("stdescformobile", more.getOrDefault("description", ""));
			row.put("strestnametaxi", more.getOrDefault("nametaxi", store.get("name")));
			row.put("staddresstaxi", more.getOrDefault("addresstaxi", store.get("address")));
			rows.add(row);
		}
		return rows;
	}

	/** The store of this id, or the store users added ("publicstore") of this id; null for neither. */
	static Map<String, String> store(SeedData data, String id) {
		Map<String, String> store = data.find("store", "id", id);
		Map<String, String> added = data.find("publicstore", "idobject", id);
		return store != null || added == null ? store : asStore(added);
	}

	/** A store users added in a store record's fields, with its description; it has no telephone or hours. */
	private static Map<String, String> asStore(Map<String, String> added) {
		Map<String, String> store = new LinkedHashMap<>();
		store.put("id", added.get("idobject"));
		store.put("name", added.get("storename"));
		store.put("address", added.get("address"));
		store.put("coordinate", added.get("stgooglecoordinate"));
		store.put("stars", added.get("smgeneralstar"));
		store.put("image", added.get("img"));
		store.put("tel", "");
		store.put("hours", "");
		store.put("description", added.get("stdescformobile"));
		return store;
	}

	/** Whether this user favourited and commented on the store, and this device follows it. */
	private static List<Map<String, String>> userDetail(SeedData data, Map<String, String> p) {
		Map<String, String> row = new LinkedHashMap<>();
		synchronized (data) {
			row.put("favflag", find(data, "favourite", "iduser", p) != null ? "1" : "0");
			row.put("comflg", latest(data, p) != null ? "1" : "0");
			row.put("attflag", find(data, "attention", "deviceidef", p) != null ? "1" : "0");
		}
		return List.of(row);
	}

	/** The object's comments, newest first, with the writer's nickname. */
	private static List<Map<String, String>> comments(SeedData data, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> c : newestFirst(of(data, "comment", p))) {
				Map<String, String> user = data.find("user", "id", c.get("iduser"));
				Map<String, String> row = new LinkedHashMap<>();
				row.put("usernicename", user == null ? "" : user.get("nickname"));
				row.put("iduser", c.get("iduser"));
				row.put("dtinsert", c.get("dtinsert"));
				row.put("idstars", c.get("idstars"));
				row.put("stcomment", c.get("stcomment"));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The user's latest comment on the object; none when there is none. */
	private static List<Map<String, String>> ownComment(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> c = latest(data, p);
			return c == null ? new ArrayList<>() : Replies.fields(List.of(c), "idcomment", "idstars", "stcomment");
		}
	}

	/** Adds the user's comment with its stars and answers the object's first page of comments. */
	private static List<Map<String, String>> addComment(SeedData data, Map<String, String> p) {
		synchronized (data) {
			List<Map<String, String>> all = data.section("comment");
			Map<String, String> c = new LinkedHashMap<>();
			c.put("idcomment", data.nextId("comment", "idcomment"));
			c.put("idobject", p.get("idobject"));
			c.put("idobjtype", p.get("idobjtype"));
			c.put("iduser", p.get("iduser"));
			c.put("dtinsert", LocalDateTime.now().format(TIME));
			c.put("idstars", p.get("idstars"));
			c.put("stcomment", p.get("stcomment"));
			all.add(c);
			return Replies.page(comments(data, p), p);
		}
	}

	/** Replaces the text of the user's own comment idcomment: storeFlag "0" saved, "1" not. */
	private static List<Map<String, String>> storeComment(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> c = data.find("comment", "idcomment", p.get("idcomment"));
			if (c == null || !c.get("iduser").equals(p.get("iduser"))) {
				return flag("storeFlag", "1");
			}
			c.put("stcomment", p.get("stcomment"));
			c.put("dtinsert", LocalDateTime.now().format(TIME));
			return flag("storeFlag", "0");
		}
	}

	/** Adds the (who, idobject, idobjtype) record unless it is there; true when added. */
	private static boolean add(SeedData data, String section, String who, Map<String, String> p) {
		synchronized (data) {
			if (p.getOrDefault(who, "").isEmpty() || find(data, section, who, p) != null) {
				return false;
			}
			Map<String, String> record = new LinkedHashMap<>();
			record.put(who, p.get(who));
			record.put("idobject", p.get("idobject"));
			record.put("idobjtype", p.get("idobjtype"));
			data.section(section).add(record);
			return true;
		}
	}

	/** Removes the (who, idobject, idobjtype) record; true when there was one. */
	private static boolean drop(SeedData data, String section, String who, Map<String, String> p) {
		synchronized (data) {
			return data.section(section).remove(find(data, section, who, p));
		}
	}

	private static Map<String, String> find(SeedData data, String section, String who, Map<String, String> p) {
		for (Map<String, String> record : of(data, section, p)) {
			if (record.get(who).equals(p.get(who))) {
				return record;
			}
		}
		return null;
	}

	/** The user's newest comment on the object, or null. */
	private static Map<String, String> latest(SeedData data, Map<String, String> p) {
		for (Map<String, String> c : newestFirst(of(data, "comment", p))) {
			if (c.get("iduser").equals(p.get("iduser"))) {
				return c;
			}
		}
		return null;
	}

	/** The records of a section about the request's object (idobject and idobjtype). */
	private static List<Map<String, String>> of(SeedData data, String section, Map<String, String> p) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : data.section(section)) {
			if (record.get("idobject").equals(p.get("idobject")) && record.get("idobjtype").equals(p.get("idobjtype"))) {
				found.add(record);
			}
		}
		return found;
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> comments) {
		comments.sort(Comparator.comparing((Map<String, String> c) -> c.get("dtinsert"))
				.thenComparing(c -> Integer.parseInt(c.get("idcomment"))).reversed());
		return comments;
	}

	private static Map<String, String> first(List<Map<String, String>> records) {
		return records.isEmpty() ? new LinkedHashMap<>() : records.get(0);
	}

	private static List<Map<String, String>> flag(String name, String value) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put(name, value);
		return List.of(row);
	}

	/**
	 * GET /ig/api?hl=ja&weather=,,,latE6,lngE6: the weather record nearest that point, in the XML
	 * the app reads by position (current: condition, temp_f, temp_c; forecast: day_of_week, low,
	 * high, icon, condition), with no whitespace between the elements.
	 */
	static String weather(SeedData data, String query) {
		String[] at = query.substring(query.lastIndexOf(",,,") + 3).split(",");
		double lat = Long.parseLong(at[0]) / 1e6;
		double lng = Long.parseLong(at[1]) / 1e6;
		Map<String, String> w = null;
		double best = Double.MAX_VALUE;
		synchronized (data) {
			for (Map<String, String> r : data.section("weather")) {
				double dLat = Double.parseDouble(r.get("lat")) - lat;
				double dLng = Double.parseDouble(r.get("lng")) - lng;
				if (dLat * dLat + dLng * dLng < best) {
					best = dLat * dLat + dLng * dLng;
					w = r;
				}
			}
		}
		long tempF = Math.round(Integer.parseInt(w.get("tempc")) * 9 / 5.0 + 32);
		String day = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
		return "<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>"
				+ "<forecast_information><city data=\"" + w.get("city") + "\"/></forecast_information>"
				+ "<current_conditions><condition data=\"" + w.get("condition") + "\"/><temp_f data=\"" + tempF
				+ "\"/><temp_c data=\"" + w.get("tempc") + "\"/></current_conditions>"
				+ "<forecast_conditions><day_of_week data=\"" + day + "\"/><low data=\"" + w.get("low")
				+ "\"/><high data=\"" + w.get("high") + "\"/><icon data=\"\"/><condition data=\""
				+ w.get("forecast") + "\"/></forecast_conditions></weather></xml_api_reply>";
	}
}
