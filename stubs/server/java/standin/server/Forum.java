/*
 * Stand-in for the app's server, used for running and testing the app here.
 * The forum (SiteBbs): threads, their posts, new threads, replies and edits, from section "post".
 */
package standin.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Forum {

	static void register(Methods methods, SeedData data) {
		methods.add("SiteBbs&viewPostList", p -> {
			synchronized (data) {
				return Replies.page(threads(data), p);
			}
		});
		methods.add("SiteBbs&viewPost", p -> {
			synchronized (data) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> post : posts(data, p.get("postparentid"))) {
					rows.add(row(data, post));
				}
				return Replies.page(rows, p);
			}
		});
		methods.add("SiteBbs&addPost", p -> flag("addpostflag", addPost(data, p)));
		methods.add("SiteBbs&addReplayPost", p -> flag("addreplaypostflag", addReply(data, p)));
		methods.add("SiteBbs&storePost", p -> flag("storePostFlag", storePost(data, p)));
	}

	/** One row per thread, the thread with the newest post first; maxtime = that post's time. */
	private static List<Map<String, String>> threads(SeedData data) {
		List<Map<String, String>> starts = new ArrayList<>();
		for (Map<String, String> post : data.section("post")) {
			if (post.get("id").equals(post.get("parentid"))) {
				starts.add(post);
			}
		}
		starts.sort(Comparator.comparingInt((Map<String, String> t) -> id(last(data, t.get("id")))).reversed());
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> start : starts) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("posttitle", start.get("title"));
			row.put("usernicename", nickname(data, start.get("userid")));
			row.put("maxtime", last(data, start.get("id")).get("posttime"));
			row.put("postid", start.get("id"));
			row.put("postuserid", start.get("userid"));
			rows.add(row);
		}
		return rows;
	}

	/** A thread's posts in the order written (the thread's first post first). */
	private static List<Map<String, String>> posts(SeedData data, String threadId) {
		List<Map<String, String>> posts = new ArrayList<>();
		for (Map<String, String> post : data.section("post")) {
			if (post.get("parentid").equals(threadId)) {
				posts.add(post);
			}
		}
		posts.sort(Comparator.comparingInt(Forum::id));
		return posts;
	}

	private static Map<String, String> last(SeedData data, String threadId) {
		List<Map<String, String>> posts = posts(data, threadId);
		return posts.get(posts.size() - 1);
	}

	private static Map<String, String> row(SeedData data, Map<String, String> post) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("usernicename", nickname(data, post.get("userid")));
		row.put("posttime", post.get("posttime"));
		row.put("posttitle", post.get("title"));
		row.put("postcontent", post.get("content"));
		row.put("postuserid", post.get("userid"));
		row.put("postid", post.get("id"));
		row.put("postparentid", post.get("parentid"));
		return row;
	}

	/** "1" added, "2" the user already has a thread with this title, "0" no such user. */
	private static String addPost(SeedData data, Map<String, String> p) {
		synchronized (data) {
			String user = p.get("postuserid");
			if (data.find("user", "id", user) == null) {
				return "0";
			}
			for (Map<String, String> post : data.section("post")) {
				if (post.get("id").equals(post.get("parentid")) && user.equals(post.get("userid"))
						&& post.get("title").equals(p.get("posttitle"))) {
					return "2";
				}
			}
			String id = data.nextId("post", "id");
			add(data, id, id, user, p);
			return "1";
		}
	}

	/** "1" added, "3" the user already sent this text in the thread, "0" no such user or thread. */
	private static String addReply(SeedData data, Map<String, String> p) {
		synchronized (data) {
			String user = p.get("postuserid");
			String thread = p.get("postparentid");
			if (data.find("user", "id", user) == null || data.find("post", "id", thread) == null) {
				return "0";
			}
			for (Map<String, String> post : posts(data, thread)) {
				if (user.equals(post.get("userid")) && post.get("content").equals(p.get("postcontent"))) {
					return "3";
				}
			}
			add(data, data.nextId("post", "id"), thread, user, p);
			return "1";
		}
	}

	/** "1" saved, "0" no such post. */
	private static String storePost(SeedData data, Map<String, String> p) {
		synchronized (data) {
			Map<String, String> post = data.find("post", "id", p.get("postid"));
			if (post == null) {
				return "0";
			}
			post.put("title", p.getOrDefault("posttitle", ""));
			post.put("content", p.getOrDefault("postcontent", ""));
			return "1";
		}
	}

	private static void add(SeedData data, String id, String thread, String user, Map<String, String> p) {
		Map<String, String> post = new LinkedHashMap<>();
		post.put("id", id);
		post.put("parentid", thread);
		post.put("userid", user);
		post.put("posttime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		post.put("title", p.getOrDefault("posttitle", ""));
		post.put("content", p.getOrDefault("postcontent", ""));
		data.section("post").add(post);
	}

	private static int id(Map<String, String> post) {
		return Integer.parseInt(post.get("id"));
	}

	private static String nickname(SeedData data, String userId) {
		Map<String, String> user = data.find("user", "id", userId);
		return user == null ? "" : user.get("nickname");
	}

	private static List<Map<String, String>> flag(String name, String value) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put(name, value);
		return List.of(row);
	}
}
