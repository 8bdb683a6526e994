package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): comments on posts, text and face
 * (Store.table("comments"), Store.addComment). A comment by someone else gives the post's
 * author a trend entry.
 */
final class CommentRoutes {

	/** ErrorCodeMessage: 评论失败 */
	static final String COMMENT_FAILED = "8001";
	/** ErrorCodeMessage: 评论内容不能为空 */
	static final String COMMENT_EMPTY = "8003";

	private CommentRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("comment/list", CommentRoutes::list);
		StubServer.ROUTES.put("comment/create", CommentRoutes::create);
		StubServer.ROUTES.put("comment/destroy", CommentRoutes::destroy);
	}

	/**
	 * CommentsActivity: tlid, type text (row 20) or face (LoadFaceCommTasker, row 40), lockid =
	 * pkid of the last one held. single.ccomm = how many of that type the post has.
	 */
	static Reply list(Request req) {
		req.login();
		String tlid = (String) ContentRoutes.post(req.param("tlid")).get("pkid");
		String type = "face".equals(req.param("type")) ? "face" : "text";
		String row = req.param("row");
		List<Map<String, Object>> all = comments(tlid, type);
		List<Map<String, Object>> page = ContentRoutes.page(all, req.param("lockid"),
				row == null ? ContentRoutes.PAGE : Integer.parseInt(row));
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("ccomm", String.valueOf(all.size()));
		return Reply.ok(single, page.stream().map(CommentRoutes::item).collect(Collectors.toList()));
	}

	/** CommentUtil.doAddComment: tlid, type text or face (cont "1".."5"), cont. */
	static Reply create(Request req) {
		Map<String, String> user = req.login();
		Map<String, Object> post = ContentRoutes.post(req.param("tlid"));
		String type = "face".equals(req.param("type")) ? "face" : "text";
		String cont = req.param("cont");
		if (cont == null || cont.trim().isEmpty()) {
			throw new Reply.Fail(COMMENT_EMPTY);
		}
		if (type.equals("face") && !cont.matches("[1-5]")) {
			throw new Reply.Fail(COMMENT_FAILED);
		}
		Store.addComment((String) post.get("pkid"), user.get("uid"), type, cont);
		String author = (String) post.get("uid");
		if (!author.equals(user.get("uid"))) {
			Map<String, Object> trend = new LinkedHashMap<String, Object>();
			trend.put("type", type.equals("face") ? "face" : "comment");
			trend.put("ouid", user.get("uid"));
			trend.put("desc", type.equals("face") ? "[表情]" : cont);
			trend.put("tlid", post.get("pkid"));
			trend.put("tluid", author);
			trend.put("tlcat", ContentRoutes.text(post, "cat"));
			trend.put("tldesc", ContentRoutes.text(post, "desc"));
			trend.put("url", post.get("img") instanceof Map ? ContentRoutes.text((Map<?, ?>) post.get("img"), "url") : "");
			Store.addTrend(author, trend);
		}
		return Reply.ok();
	}

	/** DeleteCommTasker: pkid of a comment the user wrote or that is on the user's post. */
	static Reply destroy(Request req) {
		String uid = req.login().get("uid");
		Map<String, Object> comment = Store.findRecord("comments", "pkid", req.param("pkid"));
		Map<String, Object> post = comment == null ? null : Store.findRecord("posts", "pkid", (String) comment.get("tlid"));
		if (comment == null || !uid.equals(comment.get("uid")) && (post == null || !uid.equals(post.get("uid")))) {
			throw new Reply.Fail(COMMENT_FAILED);
		}
		Store.table("comments").remove(comment);
		return Reply.ok();
	}

	/** The comments of one type on post tlid, newest first. */
	static List<Map<String, Object>> comments(String tlid, String type) {
		return ContentRoutes.newest("comments", c -> tlid.equals(c.get("tlid")) && type.equals(c.get("type")));
	}

	/** One comment as CommItemAdapter, FaceItemAdapter and the feed item read it. */
	static Map<String, Object> item(Map<String, Object> comment) {
		Map<String, String> author = Store.user((String) comment.get("uid"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("pkid", comment.get("pkid"));
		item.put("tlid", comment.get("tlid"));
		item.put("ouid", comment.get("uid"));
		item.put("ounick", ContentRoutes.text(author, "nick"));
		item.put("oupic", ContentRoutes.text(author, "pic"));
		item.put("cont", comment.get("cont"));
		item.put("time", comment.get("time"));
		return item;
	}
}
