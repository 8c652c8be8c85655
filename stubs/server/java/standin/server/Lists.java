/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The store lists: the Near tab's list by category, distance and business time
 * (StoreList&viewStoreList), the Search tab's results (Search&viewSearch), offers
 * (Offer&viewOffer) and recommendations (Suggest&viewSuggest).
 */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Lists {
	/** The idobjtype of every store record. */
	private static final String STORE = "1";

	static void register(Methods methods, SeedData data) {
		methods.add("StoreList&viewStoreList", p -> viewStoreList(data, p));
		methods.add("Search&viewSearch", p -> viewSearch(data, p));
		methods.add("Offer&viewOffer", p -> viewOffer(data, p));
		methods.add("Suggest&viewSuggest", p -> viewSuggest(data));
	}

	/**
	 * The stores of the category (stcondition) within distance metres ("" = any) of lat,lng and
	 * open all through businesstime ("" = any), nearest first, paged.
	 */
	private static List<Map<String, String>> viewStoreList(SeedData data, Map<String, String> p) {
		double lat = number(p.get("lat"));
		double lng = number(p.get("lng"));
		String limit = p.getOrDefault("distance", "");
		List<Map<String, String>> stores = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> store : data.section("store")) {
				if (matches(store, p.get("stcondition")) && openAllThrough(store, p.get("businesstime"))
						&& (limit.isEmpty() || metres(lat, lng, store) <= number(limit))) {
					stores.add(store);
				}
			}
		}
		stores.sort(Comparator.comparingDouble(store -> metres(lat, lng, store)));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> store : stores) {
			double m = metres(lat, lng, store);
			Map<String, String> row = new LinkedHashMap<>();
			row.put("strestimage", store.get("image"));
			row.put("strestnationalname", store.get("name"));
			row.put("smgeneralstar", store.get("stars"));
			row.put("stnationaladdress", store.get("address"));
			row.put("distance", m < 1000 ? Math.round(m) + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000));
			row.put("idobject", store.get("id"));
			row.put("idobjtype", STORE);
			rows.add(row);
		}
		return Replies.page(rows, p);
	}

	/**
	 * The stores of the district or channel (stcondition) whose name or address holds
	 * nameoraddress, open all through businesstime, paged. The request carries no position, so
	 * the distance is left empty.
	 */
	private static List<Map<String, String>> viewSearch(SeedData data, Map<String, String> p) {
		String word = p.getOrDefault("nameoraddress", "").trim().toLowerCase(Locale.ROOT);
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> store : data.section("store")) {
				String text = (store.get("name") + " " + store.get("address")).toLowerCase(Locale.ROOT);
				if (matches(store, p.get("stcondition")) && text.contains(word)
						&& openAllThrough(store, p.get("businesstime"))) {
					Map<String, String> row = storeRow(store);
					row.put("distance", "");
					rows.add(row);
				}
			}
		}
		return Replies.page(rows, p);
	}

	/** The stores with an offer, in the offer section's order, paged. */
	private static List<Map<String, String>> viewOffer(SeedData data, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> offer : data.section("offer")) {
				Map<String, String> store = data.find("store", "id", offer.get("store"));
				if (store != null) {
					Map<String, String> row = new LinkedHashMap<>();
					row.put("strestimage", store.get("image"));
					row.put("strestnationalname", store.get("name"));
					row.put("smgeneralstar", store.get("stars"));
					row.put("stnationaladdress", store.get("address"));
					row.put("idrestaurant", store.get("id"));
					row.put("idobject", store.get("id"));
					row.put("idobjtype", STORE);
					rows.add(row);
				}
			}
		}
		return Replies.page(rows, p);
	}

	/** The recommended stores, each with its recommendation's kind (row 0's is the page title). */
	private static List<Map<String, String>> viewSuggest(SeedData data) {
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> suggest : data.section("suggest")) {
				Map<String, String> store = data.find("store", "id", suggest.get("store"));
				if (store != null) {
					Map<String, String> row = new LinkedHashMap<>();
					row.put("suggesttype", suggest.get("suggesttype"));
					row.putAll(storeRow(store));
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** A store as the Search and Suggest lists send it. */
	private static Map<String, String> storeRow(Map<String, String> store) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("img", store.get("image"));
		row.put("storename", store.get("name"));
		row.put("smgeneralstar", store.get("stars"));
		row.put("address", store.get("address"));
		row.put("idobject", store.get("id"));
		row.put("idobjtype", STORE);
		return row;
	}

	/** A category condition "storefield=value" ("" or none = every store). */
	private static boolean matches(Map<String, String> store, String condition) {
		if (condition == null || condition.indexOf('=') < 0) {
			return true;
		}
		int eq = condition.indexOf('=');
		return condition.substring(eq + 1).trim().equals(store.get(condition.substring(0, eq).trim()));
	}

	/** Whether the store's hours "HH:MM-HH:MM" cover every minute of the period ("" = any). */
	private static boolean openAllThrough(Map<String, String> store, String period) {
		if (period == null || period.trim().isEmpty()) {
			return true;
		}
		int[] wanted = minutes(period);
		int[] open = minutes(store.get("hours"));
		int length = wanted[1] > wanted[0] ? wanted[1] - wanted[0] : wanted[1] + 1440 - wanted[0];
		for (int i = 0; i < length; i++) {
			int minute = (wanted[0] + i) % 1440;
			boolean isOpen = open[1] > open[0] ? minute >= open[0] && minute < open[1]
					: minute >= open[0] || minute < open[1];
			if (!isOpen) {
				return false;
			}
		}
		return true;
	}

	/** "06:00-22:00" as {360, 1320}; an end at or before the start runs past midnight. */
	private static int[] minutes(String hours) {
		String[] ends = hours.trim().split("-");
		int[] result = new int[2];
		for (int i = 0; i < 2; i++) {
			String[] hm = ends[i].trim().split(":");
			result[i] = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		}
		return result;
	}

	/** Great-circle metres from lat,lng to the store's coordinate "(lat,lng)". */
	private static double metres(double lat, double lng, Map<String, String> store) {
		String[] parts = store.get("coordinate").replace("(", "").replace(")", "").split(",");
		double lat2 = Double.parseDouble(parts[0].trim());
		double lng2 = Double.parseDouble(parts[1].trim());
		double dLat = Math.toRadians(lat2 - lat);
		double dLng = Math.toRadians(lng2 - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
