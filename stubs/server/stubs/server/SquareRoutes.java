package stubs.server;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not part of the app): the square's tabs (SquareActivity: content/hot,
 * content/newest, content/recom) over everyone's posts (Store.table("posts"), answered as
 * ContentRoutes.feed items), and the playable address of a timeline video (content/mms/pdurl).
 */
final class SquareRoutes {

	/** ErrorCodeMessage: 没有取到视频的播放地址 */
	static final String NO_PLAY_URL = "10004";

	private SquareRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("content/hot", SquareRoutes::hot);
		StubServer.ROUTES.put("content/newest", SquareRoutes::newest);
		StubServer.ROUTES.put("content/recom", SquareRoutes::recom);
		StubServer.ROUTES.put("content/mms/pdurl", SquareRoutes::pdurl);
	}

	/**
	 * Tab 1: every post, the most commented (texts and faces together) first, newer first among
	 * equals; the next page follows the row lockid (the pkid of the last row the app holds).
	 */
	static Reply hot(Request req) {
		req.login();
		List<Map<String, Object>> posts = ContentRoutes.newest("posts", p -> true);
		posts.sort(Comparator.comparingInt(SquareRoutes::comments).reversed());
		String lockid = req.param("lockid");
		int from = 0;
		if (lockid != null && !lockid.isEmpty() && Integer.parseInt(lockid) > 0) {
			from = posts.size();
			for (int i = 0; i < posts.size(); i++) {
				if (lockid.equals(posts.get(i).get("pkid"))) {
					from = i + 1;
				}
			}
		}
		return Reply.ok(null, ContentRoutes.feeds(posts.subList(from, Math.min(from + ContentRoutes.PAGE, posts.size()))));
	}

	/** Tab 2: every post, newest first, paged by lockid. */
	static Reply newest(Request req) {
		req.login();
		return Reply.ok(null, ContentRoutes.feeds(ContentRoutes.page(ContentRoutes.newest("posts", p -> true),
				req.param("lockid"), ContentRoutes.PAGE)));
	}

	/** Tab 3: the posts of stars (users with "type" "1", SocialStore), newest first, paged by lockid. */
	static Reply recom(Request req) {
		req.login();
		List<Map<String, Object>> posts = ContentRoutes.newest("posts",
				p -> "1".equals(ContentRoutes.text(Store.user((String) p.get("uid")), "type")));
		return Reply.ok(null, ContentRoutes.feeds(ContentRoutes.page(posts, req.param("lockid"), ContentRoutes.PAGE)));
	}

	/** PlayActivity (com.letv.star.timeline): mmsid of a post; single.pdurl = the post's video (its url). */
	static Reply pdurl(Request req) {
		req.login();
		Map<String, Object> post = Store.findRecord("posts", "mmsid", req.param("mmsid"));
		if (post == null || ContentRoutes.text(post, "url").isEmpty()) {
			throw new Reply.Fail(NO_PLAY_URL);
		}
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("pdurl", ContentRoutes.text(post, "url"));
		return Reply.ok(single, null);
	}

	/** How many comments, texts and faces, a post has. */
	private static int comments(Map<String, Object> post) {
		String pkid = (String) post.get("pkid");
		return CommentRoutes.comments(pkid, "text").size() + CommentRoutes.comments(pkid, "face").size();
	}
}
