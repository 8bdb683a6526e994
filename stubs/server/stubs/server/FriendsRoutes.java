package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Replacement server (not part of the app): follows (Store.table("follows"), Store.follow) and a
 * user's page. User rows answer "rel" as the list adapters read it (UserFriendsAdapter,
 * NearFriendsAdapter, ContactListAdapter, WeiboListAdapter, DramaListAdapter), seen from the
 * signed-in user: 0 self, 2 followed by me ("已关注"), 3 following me only, 1 neither; 1 and 3
 * show "+关注". content/my answers "relation" in PersonInfoActivity's own coding instead.
 */
final class FriendsRoutes {

	/** ErrorCodeMessage: 关注失败 */
	static final String FOLLOW_FAILED = "4001";
	/** ErrorCodeMessage: 删除关注失败 */
	static final String UNFOLLOW_FAILED = "4003";
	/** ErrorCodeMessage: 删除粉丝失败 */
	static final String REMOVE_FAN_FAILED = "4004";
	/** ErrorCodeMessage: 不能关注自己 */
	static final String SELF = "4005";
	/** ErrorCodeMessage: 用户ID错误，为空 */
	static final String NO_USER = "0004";

	private FriendsRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("friends/count", FriendsRoutes::count);
		StubServer.ROUTES.put("friends/following", FriendsRoutes::following);
		StubServer.ROUTES.put("friends/follower", FriendsRoutes::follower);
		StubServer.ROUTES.put("friends/create", FriendsRoutes::create);
		StubServer.ROUTES.put("friends/destroy", FriendsRoutes::destroy);
		StubServer.ROUTES.put("friends/move", FriendsRoutes::move);
		StubServer.ROUTES.put("friends/top", FriendsRoutes::top);
		StubServer.ROUTES.put("content/my", FriendsRoutes::my);
	}

	/** SocialCircleLinearLayout: single{following, follower} of uid. */
	static Reply count(Request req) {
		req.login();
		String uid = req.param("uid");
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("following", String.valueOf(followingOf(uid).size()));
		single.put("follower", String.valueOf(followersOf(uid).size()));
		return Reply.ok(single, null);
	}

	/** FollowListActivity, FansListActivity rel=2: whom uid follows, newest first; single.count, paged by lockid. */
	static Reply following(Request req) {
		String me = req.login().get("uid");
		return counted(rows(me, followingOf(req.param("uid"))), req.param("lockid"));
	}

	/** FansListActivity: who follows uid, newest first. */
	static Reply follower(Request req) {
		String me = req.login().get("uid");
		return counted(rows(me, followersOf(req.param("uid"))), req.param("lockid"));
	}

	/** The adapters' "+关注" and PersonInfoActivity: the user follows ouid. */
	static Reply create(Request req) {
		String me = req.login().get("uid");
		String ouid = req.param("ouid");
		if (me.equals(ouid)) {
			throw new Reply.Fail(SELF);
		}
		if (Store.user(ouid) == null) {
			throw new Reply.Fail(FOLLOW_FAILED);
		}
		boolean isNew = !Store.isFollowing(me, ouid);
		Store.follow(me, ouid);
		if (isNew) {
			TrendRoutes.addFollowTrend(ouid, me);
		}
		return Reply.ok();
	}

	/** PersonInfoActivity "取消关注": the user stops following ouid. */
	static Reply destroy(Request req) {
		String me = req.login().get("uid");
		if (!unfollow(me, req.param("ouid"))) {
			throw new Reply.Fail(UNFOLLOW_FAILED);
		}
		return Reply.ok();
	}

	/** UserFriendsAdapter.removeFans: ouid stops following the user. */
	static Reply move(Request req) {
		String me = req.login().get("uid");
		if (!unfollow(req.param("ouid"), me)) {
			throw new Reply.Fail(REMOVE_FAN_FAILED);
		}
		return Reply.ok();
	}

	/**
	 * FindFriendsListActivity: users the user does not follow yet (stars too), most followed
	 * first; single.count, paged by lockid.
	 */
	static Reply top(Request req) {
		String me = req.login().get("uid");
		SocialStore.stars();
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		synchronized (Store.users()) {
			for (Map<String, String> user : Store.users().values()) {
				if (!me.equals(user.get("uid")) && !Store.isFollowing(me, user.get("uid"))) {
					users.add(user);
				}
			}
		}
		users.sort((a, b) -> followersOf(b.get("uid")).size() - followersOf(a.get("uid")).size());
		return counted(rows(me, users), req.param("lockid"));
	}

	/**
	 * PersonInfoActivity: ouid's page. single{relation (0 self, 1 I follow, 2 I do not follow, 3
	 * both follow), countFollower, countFollowing, userinfo{userid, nick, pic, sex, bigpic, type}};
	 * list = ouid's posts as feed items, newest first, paged by lockid.
	 */
	static Reply my(Request req) {
		String me = req.login().get("uid");
		String ouid = req.param("ouid");
		Map<String, String> user = Store.user(ouid);
		if (user == null) {
			throw new Reply.Fail(NO_USER);
		}
		String relation;
		if (me.equals(ouid)) {
			relation = "0";
		} else if (Store.isFollowing(me, ouid)) {
			relation = Store.isFollowing(ouid, me) ? "3" : "1";
		} else {
			relation = "2";
		}
		Map<String, String> userinfo = new LinkedHashMap<String, String>();
		userinfo.put("userid", ouid);
		userinfo.put("nick", ContentRoutes.text(user, "nick"));
		userinfo.put("pic", ContentRoutes.text(user, "pic"));
		userinfo.put("sex", ContentRoutes.text(user, "sex"));
		// one avatar is kept, shown big too
		userinfo.put("bigpic", ContentRoutes.text(user, "pic"));
		userinfo.put("type", ContentRoutes.text(user, "type"));
		Map<String, Object> single = new LinkedHashMap<String, Object>();
		single.put("relation", relation);
		single.put("countFollower", String.valueOf(followersOf(ouid).size()));
		single.put("countFollowing", String.valueOf(followingOf(ouid).size()));
		single.put("userinfo", userinfo);
		List<Map<String, Object>> posts = ContentRoutes.newest("posts", p -> ouid.equals(p.get("uid")));
		return Reply.ok(single, ContentRoutes.feeds(ContentRoutes.page(posts, req.param("lockid"), ContentRoutes.PAGE)));
	}

	/** "rel" of other as the user me sees it. */
	static String rel(String me, String other) {
		if (me.equals(other)) {
			return "0";
		}
		if (Store.isFollowing(me, other)) {
			return "2";
		}
		return Store.isFollowing(other, me) ? "3" : "1";
	}

	/** A user row: pkid (= ouid, for lockid), ouid, nick, pic, rel. */
	static Map<String, Object> row(String me, Map<String, String> user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("pkid", user.get("uid"));
		row.put("ouid", user.get("uid"));
		row.put("nick", ContentRoutes.text(user, "nick"));
		row.put("pic", ContentRoutes.text(user, "pic"));
		row.put("rel", rel(me, user.get("uid")));
		return row;
	}

	static List<Map<String, Object>> rows(String me, List<Map<String, String>> users) {
		return users.stream().map(u -> row(me, u)).collect(Collectors.toList());
	}

	/**
	 * One page of rows: the PAGE rows after the one whose pkid is lockid (the last row the app
	 * holds); from the first row when no row has it ("0", "-1" or none).
	 */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, String lockid) {
		int from = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).get("pkid").equals(lockid)) {
				from = i + 1;
			}
		}
		return rows.subList(from, Math.min(from + ContentRoutes.PAGE, rows.size()));
	}

	/** BaseSearchListActivity lists: single.count = all rows, list = one page. */
	static Reply counted(List<Map<String, Object>> rows, String lockid) {
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("count", String.valueOf(rows.size()));
		return Reply.ok(single, page(rows, lockid));
	}

	/** The users uid follows, newest follow first. */
	static List<Map<String, String>> followingOf(String uid) {
		return follows(uid, "uid", "ouid");
	}

	/** The users following uid, newest first. */
	static List<Map<String, String>> followersOf(String uid) {
		return follows(uid, "ouid", "uid");
	}

	private static List<Map<String, String>> follows(String uid, String key, String other) {
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		List<Map<String, Object>> t = Store.table("follows");
		synchronized (t) {
			for (int i = t.size() - 1; i >= 0; i--) {
				Map<String, Object> record = t.get(i);
				Map<String, String> user = Store.user((String) record.get(other));
				if (record.get(key).equals(uid) && user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	/** Ends uid's follow of ouid; false when there was none. */
	private static boolean unfollow(String uid, String ouid) {
		return Store.table("follows").removeIf(r -> r.get("uid").equals(uid) && r.get("ouid").equals(ouid));
	}
}
