/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The socket methods: request parsing, the reply tag, and one handler per "Service&method".
 */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Methods {

	/** One server method: the reply records for the request params. */
	public interface Method {
		List<Map<String, String>> rows(Map<String, String> params);
	}

	private final Map<String, Method> methods = new HashMap<>();
	private final SeedData data;

	public Methods(final SeedData data) {
		this.data = data;
		add("VsersionControl&viewVersion", p -> viewVersion(p));
		add("Near&viewNearList", p -> Replies.fields(data.section("nearcategory"),
				"stparentname", "stchildname", "stcondition", "idchild", "idobjtype"));
		add("Search&viewSearchList", p -> Replies.fields(data.section("searchcategory"),
				"stparentname", "stchildname", "stcondition", "idobjtype"));
		Home.register(this, data);
		Messages.register(this, data);
		Favourites.register(this, data);
		Account.register(this, data);
		Forum.register(this, data);
		Lines.register(this, data);
		Detail.register(this, data);
		Lists.register(this, data);
	}

	public void add(String serviceAndMethod, Method method) {
		methods.put(serviceAndMethod, method);
	}

	/** Answers one request string; an unknown method gets the empty list form. */
	public String answer(String request) {
		String[] parts = request.split("&", -1);
		String key = parts[0] + "&" + (parts.length > 1 ? parts[1] : "");
		List<Map<String, String>> rows = new ArrayList<>();
		Method method = methods.get(key);
		if (method == null) {
			System.out.println("standin: unknown method " + key);
		} else {
			try {
				rows = method.rows(params(request));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return Replies.list(tag(request), rows);
	}

	/** The "key!value" params; a later empty value keeps an earlier one (iduser comes twice). */
	public static Map<String, String> params(String request) {
		Map<String, String> params = new LinkedHashMap<>();
		String[] parts = request.split("&");
		for (int i = 2; i < parts.length; i++) {
			int bang = parts[i].indexOf('!');
			if (bang < 0) {
				continue;
			}
			String name = parts[i].substring(0, bang);
			String value = parts[i].substring(bang + 1);
			if (!value.isEmpty() || !params.containsKey(name)) {
				params.put(name, value);
			}
		}
		return params;
	}

	/** The record name the client parses the reply under: its ClientHandler tag, lowercased. */
	public static String tag(String request) {
		String[] parts = request.split("&");
		String tag = parts[0];
		if (request.startsWith("StoreDetail&viewStoreUserDetail")) {
			tag = "storeuserdetail";
		} else if (request.startsWith("Tripline")) {
			tag = parts.length > 1 ? parts[1] : "";
		} else if (request.startsWith("StoreManage&viewAllNoticeList")) {
			tag = "viewallnotice";
		} else if (request.startsWith("StoreManage&viewNotcieDetail")) {
			tag = "notciedetail";
		}
		return tag.isEmpty() ? "reply" : tag.toLowerCase(Locale.ROOT);
	}

	/** The version record of the app named by deviceurl (else the first one). */
	private List<Map<String, String>> viewVersion(Map<String, String> params) {
		Map<String, String> client = data.find("client", "deviceurl", params.get("deviceurl"));
		if (client == null) {
			client = data.section("client").get(0);
		}
		synchronized (data) {
			return Replies.fields(List.of(client), "clientversion", "updateurl");
		}
	}
}
