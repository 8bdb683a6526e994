package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): what happened to the user (Store.table("trends"),
 * Store.addTrend) and the unread counts that HeartbeatServices asks for (msg/count, then
 * msg/unread); their keys are the ones named in KeysUtil.PMessage.
 */
final class TrendRoutes {

	private TrendRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("trend/list", TrendRoutes::list);
		StubServer.ROUTES.put("msg/unread", TrendRoutes::unread);
		StubServer.ROUTES.put("msg/count", TrendRoutes::count);
	}

	/**
	 * DynamicActivity: the user's trends, newest first; isnew "1" (pull-down, which replaces the
	 * list) starts from the newest, otherwise below lockid. Shown trends count as read.
	 */
	static Reply list(Request req) {
		String uid = req.login().get("uid");
		List<Map<String, Object>> trends = ContentRoutes.newest("trends", t -> uid.equals(t.get("uid")));
		trends.forEach(t -> t.put("isread", "1"));
		String lockid = "1".equals(req.param("isnew")) ? null : req.param("lockid");
		return Reply.ok(null, ContentRoutes.page(trends, lockid, ContentRoutes.PAGE).stream()
				.map(TrendRoutes::item).collect(Collectors.toList()));
	}

	/**
	 * single{letter, trend, sns}: unread letters to the user ("letters" rows with recuid, isread),
	 * unseen trends and, of those, the new fans (unseen "relation" trends).
	 */
	static Reply unread(Request req) {
		String uid = req.login().get("uid");
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("letter", String.valueOf(unreadLetters(uid)));
		single.put("trend", String.valueOf(unreadTrends(uid)));
		single.put("sns", String.valueOf(countOf("trends", t -> uid.equals(t.get("uid")) && "relation".equals(t.get("type"))
				&& !"1".equals(t.get("isread")))));
		return Reply.ok(single, null);
	}

	/** single{count}: unread letters and trends together. */
	static Reply count(Request req) {
		String uid = req.login().get("uid");
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("count", String.valueOf(unreadLetters(uid) + unreadTrends(uid)));
		return Reply.ok(single, null);
	}

	/** friends/create: ouid gets a "relation" trend, fan (uid) now follows ouid. */
	static void addFollowTrend(String ouid, String uid) {
		Map<String, Object> trend = new LinkedHashMap<String, Object>();
		trend.put("type", "relation");
		trend.put("ouid", uid);
		trend.put("desc", "关注了你");
		Store.addTrend(ouid, trend);
	}

	static int unreadLetters(String uid) {
		return countOf("letters", l -> uid.equals(l.get("recuid")) && !"1".equals(l.get("isread")));
	}

	static int unreadTrends(String uid) {
		return countOf("trends", t -> uid.equals(t.get("uid")) && !"1".equals(t.get("isread")));
	}

	private static int countOf(String table, Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> t = Store.table(table);
		synchronized (t) {
			return (int) t.stream().filter(filter).count();
		}
	}

	/** One trend as DynamicAdapter reads it; ounick and oupic are those of ouid now. */
	static Map<String, Object> item(Map<String, Object> trend) {
		Map<String, String> actor = Store.user((String) trend.get("ouid"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "pkid", "type", "ouid", "desc", "tlid", "tluid", "tlcat", "tldesc", "url", "time" }) {
			item.put(key, ContentRoutes.text(trend, key));
		}
		item.put("ounick", ContentRoutes.text(actor, "nick"));
		item.put("oupic", ContentRoutes.text(actor, "pic"));
		return item;
	}
}
