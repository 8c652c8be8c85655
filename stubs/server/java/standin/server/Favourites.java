/*
 * Stand-in for the app's server, used for running and testing the app here.
 * Favourites: a user's favourite stores (section "favourite", joined with "store", or with
 * "publicstore" for a store users added); Detail adds and drops them.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Favourites {

	static void register(Methods methods, SeedData data) {
		methods.add("Favourites&viewFavourites", p -> viewFavourites(data, p));
	}

	/** The user's favourite stores, in the order they were added, one page. */
	private static List<Map<String, String>> viewFavourites(SeedData data, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			for (Map<String, String> fav : data.section("favourite")) {
				Map<String, String> store = Detail.store(data, fav.get("idobject"));
				if (!fav.get("iduser").equals(p.get("iduser")) || store == null) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<>();
				row.put("strestimage", store.get("image"));
				row.put("strestnationalname", store.get("name"));
				row.put("smgeneralstar", store.get("stars"));
				row.put("stnationaladdress", store.get("address"));
				row.put("stgooglecoordinate", store.get("coordinate"));
				row.put("idobject", fav.get("idobject"));
				row.put("idobjtype", fav.get("idobjtype"));
				rows.add(row);
			}
		}
		return Replies.page(rows, p);
	}
}
