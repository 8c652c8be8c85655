/*
 * Stand-in for the app's server, used for running and testing the app here.
 * Accounts (log in, register, change password), user pages and following, feedback and tips.
 */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Account {

	/** How many of a user's latest doings their page shows. */
	static final int LATEST = 5;

	static void register(Methods methods, SeedData data) {
		methods.add("UserManager&storeAndviewUser", p -> login(data, p));
		methods.add("UserManager&addUser", p -> addUser(data, p));
		methods.add("UserManager&storeUserPas", p -> storeUserPas(data, p));
		methods.add("UserManager&viewUserPage", p -> viewUserPage(data, p));
		methods.add("UserManager&viewUserPageList", p -> {
			synchronized (data) {
				return Replies.page(doings(data, p.get("attuserid")), p);
			}
		});
		methods.add("UserManager&addAttUser", p -> flag("addAttUserFlag", follow(data, p, true)));
		methods.add("UserManager&dropAttUser", p -> flag("dropAttUserFlag", follow(data, p, false)));
		methods.add("Advice&addAdvice", p -> flag("addAdviceflag", addAdvice(data, p)));
		methods.add("Tips&viewTipsList", p -> {
			synchronized (data) {
				return Replies.page(Replies.fields(data.section("tips"), "tipsid", "tipsname"), p);
			}
		});
		methods.add("Tips&viewTipsDetail", p -> {
			synchronized (data) {
				Map<String, String> tip = data.find("tips", "tipsid", p.get("tipsid"));
				return tip == null ? new ArrayList<>() : Replies.fields(List.of(tip), "tipsid", "tipsname", "tipsdesc");
			}
		});
	}

	/** The user's id when e-mail and password match; no rows otherwise. */
	private static List<Map<String, String>> login(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> user = data.find("user", "email", p.get("useremail"));
			if (user == null || !user.get("password").equals(p.get("userpass"))) {
				return new ArrayList<>();
			}
			Map<String, String> row = new LinkedHashMap<>();
			row.put("id", user.get("id"));
			row.put("openid", "");
			return List.of(row);
		}
	}

	/** adduserflag "1" e-mail taken, "2" nickname taken, "4" a field missing, "3" added (with its id). */
	private static List<Map<String, String>> addUser(SeedData data, Map<String, String> p) {
		String email = p.getOrDefault("useremail", "");
		String nickname = p.getOrDefault("usernicename", "");
		String password = p.getOrDefault("userpass", "");
		String id = "";
		String result;
		synchronized (data) {
			if (data.find("user", "email", email) != null) {
				result = "1";
			} else if (data.find("user", "nickname", nickname) != null) {
				result = "2";
			} else if (email.isEmpty() || nickname.isEmpty() || password.isEmpty()) {
				result = "4";
			} else {
				id = data.nextId("user", "id");
				Map<String, String> user = new LinkedHashMap<>();
				user.put("id", id);
				user.put("email", email);
				user.put("password", password);
				user.put("nickname", nickname);
				data.section("user").add(user);
				result = "3";
			}
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("adduserflag", result);
		row.put("id", id);
		return List.of(row);
	}

	/** "0" when the old password is wrong (or no such user), "1" when changed. */
	private static List<Map<String, String>> storeUserPas(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> user = data.find("user", "email", p.get("useremail"));
			if (user == null || !user.get("password").equals(p.get("olduserpass"))) {
				return flag("storeUserPasFlag", "0");
			}
			user.put("password", p.getOrDefault("newuserpass", ""));
			return flag("storeUserPasFlag", "1");
		}
	}

	/** The shown user's id, nickname and whether the viewer follows them, then their latest doings. */
	private static List<Map<String, String>> viewUserPage(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> user = data.find("user", "id", p.get("attuserid"));
			if (user == null) {
				return new ArrayList<>();
			}
			Map<String, String> head = new Replies.Loose();
			head.put("id", user.get("id"));
			head.put("usernicename", user.get("nickname"));
			head.put("num", follows(data, p.get("id"), user.get("id")) == null ? "0" : "1");
			List<Map<String, String>> rows = new ArrayList<>();
			rows.add(head);
			List<Map<String, String>> doings = doings(data, user.get("id"));
			rows.addAll(doings.subList(0, Math.min(LATEST, doings.size())));
			return rows;
		}
	}

	/** A user's doings, latest first. */
	private static List<Map<String, String>> doings(SeedData data, String iduser) {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> doing : data.section("doing")) {
			if (doing.get("iduser").equals(iduser)) {
				mine.add(doing);
			}
		}
		mine.sort(Comparator.comparing((Map<String, String> d) -> d.get("dtdate")).reversed());
		return Replies.fields(mine, "methodtype", "dtdate", "stvpname", "stcomment", "idobject", "idobjtype",
				"iduser", "stvpimage");
	}

	private static Map<String, String> follows(SeedData data, String iduser, String attuserid) {
		for (Map<String, String> f : data.section("follow")) {
			if (f.get("iduser").equals(iduser) && f.get("attuserid").equals(attuserid)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Follow: "2" when already followed, "1" added. Unfollow: "1" removed, "0" when not followed.
	 * "0" too when either user is unknown.
	 */
	private static String follow(SeedData data, Map<String, String> p, boolean add) {
		String iduser = p.get("id");
		String attuserid = p.get("attuserid");
		synchronized (data) {
			if (data.find("user", "id", iduser) == null || data.find("user", "id", attuserid) == null) {
				return "0";
			}
			Map<String, String> f = follows(data, iduser, attuserid);
			if (!add) {
				return data.section("follow").remove(f) ? "1" : "0";
			}
			if (f != null) {
				return "2";
			}
			f = new LinkedHashMap<>();
			f.put("iduser", iduser);
			f.put("attuserid", attuserid);
			data.section("follow").add(f);
			return "1";
		}
	}

	/** Keeps the feedback text with its user: "1"; an empty text: "0". */
	private static String addAdvice(SeedData data, Map<String, String> p) {
		String text = p.getOrDefault("stcontent", "");
		if (text.isEmpty()) {
			return "0";
		}
		Map<String, String> advice = new LinkedHashMap<>();
		advice.put("iduser", p.getOrDefault("iduser", ""));
		advice.put("stcontent", text);
		synchronized (data) {
			data.section("advice").add(advice);
		}
		return "1";
	}

	private static List<Map<String, String>> flag(String name, String value) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put(name, value);
		return List.of(row);
	}
}
