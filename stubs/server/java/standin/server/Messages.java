/*
 * Stand-in for the app's server, used for running and testing the app here.
 * Messages between users (SiteMsg) and push notices for registered devices (PushInfo).
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Messages {

	static void register(Methods methods, SeedData data) {
		methods.add("SiteMsg&viewRecSiteMsgList", p -> received(data, p));
		methods.add("SiteMsg&viewRecSiteMsgDetail", p -> detail(data, p));
		methods.add("SiteMsg&addSiteMsg", p -> add(data, p));
		methods.add("PushInfo&storePushInfo", p -> push(data, p, StandInServer.start().devices()));
	}

	/** The messages the user recuserid received, newest first, one page. */
	private static List<Map<String, String>> received(SeedData data, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			List<Map<String, String>> messages = data.section("sitemsg");
			for (int i = messages.size() - 1; i >= 0; i--) {
				Map<String, String> m = messages.get(i);
				if (m.get("recuserid").equals(p.get("recuserid"))) {
					rows.add(withSender(data, m));
				}
			}
		}
		return Replies.fields(Replies.page(rows, p), "msgid", "title", "usernicename", "sendtime", "senduserid");
	}

	private static List<Map<String, String>> detail(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> m = data.find("sitemsg", "msgid", p.get("msgid"));
			return m == null ? new ArrayList<>() : Replies.fields(List.of(withSender(data, m)),
					"msgid", "title", "content", "senduserid", "usernicename", "sendtime");
		}
	}

	/** A new message or a reply from senduserid to the user numbered recuserid (may be zero-padded). */
	private static List<Map<String, String>> add(SeedData data, Map<String, String> p) {
		String flag = "0";
		synchronized (data) {
			Map<String, String> sender = data.find("user", "id", p.get("senduserid"));
			Map<String, String> receiver = data.find("user", "id", number(p.get("recuserid")));
			if (sender != null && receiver != null && !p.getOrDefault("title", "").isEmpty()
					&& !p.getOrDefault("content", "").isEmpty()) {
				List<Map<String, String>> messages = data.section("sitemsg");
				Map<String, String> m = new LinkedHashMap<>();
				m.put("msgid", data.nextId("sitemsg", "msgid"));
				m.put("senduserid", sender.get("id"));
				m.put("recuserid", receiver.get("id"));
				m.put("title", p.get("title"));
				m.put("content", p.get("content"));
				m.put("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				messages.add(m);
				flag = "1";
			}
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("addsitemsgflag", flag);
		return List.of(row);
	}

	/**
	 * The notices not yet handed to this device: those addressed to it or to every device ("").
	 * Only a device registered at the HTTP side (device_idef, device_url) gets any.
	 */
	private static List<Map<String, String>> push(SeedData data, Map<String, String> p,
			List<Map<String, String>> devices) {
		String device = p.getOrDefault("deviceidef", "");
		boolean registered = false;
		for (Map<String, String> d : devices) {
			registered |= device.equals(d.get("device_idef")) && p.getOrDefault("deviceurl", "").equals(d.get("device_url"));
		}
		List<Map<String, String>> rows = new ArrayList<>();
		synchronized (data) {
			if (!registered) {
				return rows;
			}
			for (Map<String, String> notice : data.section("pushinfo")) {
				String to = notice.get("deviceidef");
				if ((to.isEmpty() || to.equals(device)) && !sent(data, notice.get("id"), device)) {
					Map<String, String> record = new LinkedHashMap<>();
					record.put("pushid", notice.get("id"));
					record.put("deviceidef", device);
					data.section("pushsent").add(record);
					rows.add(notice);
				}
			}
		}
		return Replies.fields(rows, "pushinfotitle", "pushinfoContent", "detailflag", "idObjtype", "idObject");
	}

	private static boolean sent(SeedData data, String pushid, String device) {
		for (Map<String, String> s : data.section("pushsent")) {
			if (s.get("pushid").equals(pushid) && s.get("deviceidef").equals(device)) {
				return true;
			}
		}
		return false;
	}

	/** A copy of the message with its sender's nickname as usernicename. */
	private static Map<String, String> withSender(SeedData data, Map<String, String> m) {
		Map<String, String> row = new LinkedHashMap<>(m);
		Map<String, String> sender = data.find("user", "id", m.get("senduserid"));
		row.put("usernicename", sender == null ? "" : sender.get("nickname"));
		return row;
	}

	/** "000000002" → "2"; text that is no number stays as it is. */
	private static String number(String text) {
		try {
			return String.valueOf(Long.parseLong(text.trim()));
		} catch (RuntimeException e) {
			return text;
		}
	}
}
