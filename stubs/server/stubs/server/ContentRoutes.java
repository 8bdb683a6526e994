package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): the timeline. Posts are the records of
 * Store.table("posts") (Store.addPost); each is answered as the feed item that
 * AnalyzeJson4TimeLineFeedsImpl and FeedsService read.
 */
final class ContentRoutes {

	/** BaseFootListActivity.DATASCOUNTLIMIT: a shorter page ends the list. */
	static final int PAGE = 20;
	/** ErrorCodeMessage: 删除内容失败 */
	static final String DESTROY_FAILED = "3010";
	/** ErrorCodeMessage: 该内容已经被删除或是不存在 */
	static final String NO_CONTENT = "3013";

	private ContentRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("content/home", ContentRoutes::home);
		StubServer.ROUTES.put("content/browse", ContentRoutes::browse);
		StubServer.ROUTES.put("content/detail", ContentRoutes::detail);
		StubServer.ROUTES.put("content/destroy", ContentRoutes::destroy);
		StubServer.ROUTES.put("content/report", ContentRoutes::report);
	}

	/** FeedsActivity: posts of the user and of those the user follows, newest first, paged by lockid. */
	static Reply home(Request req) {
		String uid = req.login().get("uid");
		List<Map<String, Object>> posts = newest("posts",
				p -> uid.equals(p.get("uid")) || Store.isFollowing(uid, (String) p.get("uid")));
		return Reply.ok(null, feeds(page(posts, req.param("lockid"), PAGE)));
	}

	/** LookActivity, without login: everyone's newest posts. */
	static Reply browse(Request req) {
		return Reply.ok(null, feeds(page(newest("posts", p -> true), req.param("lockid"), PAGE)));
	}

	/** LoadDetailTasker (CommentsActivity opened with tlid): single = the feed item of post tlid. */
	static Reply detail(Request req) {
		req.login();
		return Reply.ok(feed(post(req.param("tlid"))), null);
	}

	/** DeleteFeedTasker: pkid, the user's own post. */
	static Reply destroy(Request req) {
		String uid = req.login().get("uid");
		Map<String, Object> post = post(req.param("pkid"));
		if (!uid.equals(post.get("uid"))) {
			throw new Reply.Fail(DESTROY_FAILED);
		}
		Store.table("posts").remove(post);
		return Reply.ok();
	}

	/** ReportFeedTasker: kept in "reports" as {pkid, cpkid, type, reportType, pkuid, uid, time}. */
	static Reply report(Request req) {
		String uid = req.login().get("uid");
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "pkid", "cpkid", "type", "reportType", "pkuid" }) {
			record.put(key, req.param(key));
		}
		record.put("uid", uid);
		record.put("time", Store.now());
		Store.table("reports").add(record);
		return Reply.ok();
	}

	/** The post with this pkid; none ends the route with NO_CONTENT. */
	static Map<String, Object> post(String pkid) {
		Map<String, Object> post = Store.findRecord("posts", "pkid", pkid);
		if (post == null) {
			throw new Reply.Fail(NO_CONTENT);
		}
		return post;
	}

	/** One feed item: every leaf a String; with, faces and comments always lists (FeedsService reads them unchecked). */
	static Map<String, Object> feed(Map<String, Object> post) {
		String pkid = (String) post.get("pkid");
		String ouid = (String) post.get("uid");
		Map<String, String> owner = Store.user(ouid);
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("pkid", pkid);
		item.put("cpkid", pkid);
		item.put("ouid", ouid);
		item.put("ounick", text(owner, "nick"));
		item.put("oupic", text(owner, "pic"));
		for (String key : new String[] { "cat", "desc", "time", "loc", "lat", "lon", "url", "mmsid", "bimg" }) {
			item.put(key, text(post, key));
		}
		for (String key : new String[] { "img", "album", "link" }) {
			if (post.get(key) != null) {
				item.put(key, post.get(key));
			}
		}
		item.put("with", with(text(post, "with")));
		List<Map<String, Object>> comments = CommentRoutes.comments(pkid, "text");
		List<Map<String, Object>> faces = CommentRoutes.comments(pkid, "face");
		item.put("ccomm", String.valueOf(comments.size()));
		item.put("cface", String.valueOf(faces.size()));
		// the newest two texts and eight faces, as many as the item shows
		item.put("comments", comments.stream().limit(2).map(CommentRoutes::item).collect(Collectors.toList()));
		item.put("faces", faces.stream().limit(8).map(CommentRoutes::item).collect(Collectors.toList()));
		return item;
	}

	static List<Map<String, Object>> feeds(List<Map<String, Object>> posts) {
		return posts.stream().map(ContentRoutes::feed).collect(Collectors.toList());
	}

	/** "with" uids joined by "," as [{nick, userid}]. */
	static List<Map<String, String>> with(String uids) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String uid : uids.split(",")) {
			Map<String, String> user = Store.user(uid.trim());
			if (user != null) {
				Map<String, String> one = new LinkedHashMap<String, String>();
				one.put("nick", text(user, "nick"));
				one.put("userid", user.get("uid"));
				list.add(one);
			}
		}
		return list;
	}

	/** The records of a table that pass filter, newest (highest pkid) first. */
	static List<Map<String, Object>> newest(String table, Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> t = Store.table(table);
		List<Map<String, Object>> list;
		synchronized (t) {
			list = t.stream().filter(filter).collect(Collectors.toList());
		}
		list.sort((a, b) -> Integer.parseInt((String) b.get("pkid")) - Integer.parseInt((String) a.get("pkid")));
		return list;
	}

	/**
	 * One page of a newest-first list: at most size records below lockid, the pkid of the last
	 * row the app holds (none, "0" or "-1" for the first page).
	 */
	static List<Map<String, Object>> page(List<Map<String, Object>> newest, String lockid, int size) {
		int lock = lockid == null || lockid.isEmpty() ? 0 : Integer.parseInt(lockid);
		return newest.stream().filter(r -> lock <= 0 || Integer.parseInt((String) r.get("pkid")) < lock)
				.limit(size).collect(Collectors.toList());
	}

	/** A field as text; "" when the record or the field is missing. */
	static String text(Map<?, ?> record, String key) {
		Object value = record == null ? null : record.get(key);
		return value == null ? "" : value.toString();
	}
}
