package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not part of the app): binding a Sina account and what goes through it.
 * Sina accounts are SocialStore's table "sina" (Store.addSina); the app's "type" is always sina
 * and its "sina_token" a fixed word, so neither is read. A friend of the bound account is a row
 * of a user when a user has bound that account (rel as FriendsRoutes.rel), otherwise an invite
 * row, rel "5" (WeiboListAdapter, WeiboSearchActivity).
 */
final class SnsRoutes {

	/** ErrorCodeMessage: TOKEN错误（包括TOKEN过期），需要重新登陆 (no Sina account bound) */
	static final String NOT_BOUND = "20000";
	/** ErrorCodeMessage: 用户名和密码错误 */
	static final String BAD_LOGIN = "21000";
	/** ErrorCodeMessage: 内容为空 */
	static final String EMPTY = "20008";
	/** ErrorCodeMessage: 输入文字太长，请确认不超过140个字符 */
	static final String TOO_LONG = "20012";

	private SnsRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("sns/bind", SnsRoutes::bind);
		StubServer.ROUTES.put("sns/unbind", SnsRoutes::unbind);
		StubServer.ROUTES.put("sns/info", SnsRoutes::info);
		StubServer.ROUTES.put("sns/state", SnsRoutes::state);
		StubServer.ROUTES.put("sns/friends", SnsRoutes::friends);
		StubServer.ROUTES.put("sns/search", SnsRoutes::search);
		StubServer.ROUTES.put("sns/msg", SnsRoutes::msg);
	}

	/** WeiboConfirmActivity: uname and pwd of a Sina account; single{name}. */
	static Reply bind(Request req) {
		Map<String, String> user = req.login();
		Map<String, Object> account = Store.findRecord("sina", "name", req.param("uname"));
		if (account == null || !account.get("pwd").equals(req.param("pwd"))) {
			throw new Reply.Fail(BAD_LOGIN);
		}
		SocialStore.bindSina(user, req.param("uname"));
		return info(user);
	}

	/** SettingActivity: forgets the binding. */
	static Reply unbind(Request req) {
		Map<String, String> user = req.login();
		user.put("sina", "0");
		user.remove("sina_name");
		return Reply.ok();
	}

	/** GetThirdInfoTask: single{name} of the bound account. */
	static Reply info(Request req) {
		return info(req.login());
	}

	/** AsyncPostRunner.checkIfExpired: state "n" when no account is bound. */
	static Reply state(Request req) {
		account(req.login());
		return Reply.ok();
	}

	/** WeiboFriendsListActivity: the bound account's friends, 20 a page (page from 1). */
	static Reply friends(Request req) {
		Map<String, String> user = req.login();
		List<Map<String, Object>> rows = friendRows(user, "");
		int from = Math.min((Integer.parseInt(req.param("page")) - 1) * ContentRoutes.PAGE, rows.size());
		return Reply.ok(null, rows.subList(from, Math.min(from + ContentRoutes.PAGE, rows.size())));
	}

	/** WeiboSearchActivity: the friends whose Sina name or nick holds key (any case). */
	static Reply search(Request req) {
		Map<String, String> user = req.login();
		return Reply.ok(null, friendRows(user, req.param("key").toLowerCase()));
	}

	/** MessageEditActivity: a post msg of uid's Sina account (no oauth_token is sent); kept in "snsmsgs". */
	static Reply msg(Request req) {
		Map<String, String> user = Store.user(req.param("uid"));
		Map<String, Object> account = account(user);
		String msg = req.param("msg");
		if (msg == null || msg.trim().isEmpty()) {
			throw new Reply.Fail(EMPTY);
		}
		if (msg.length() > 140) {
			throw new Reply.Fail(TOO_LONG);
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("uid", user.get("uid"));
		record.put("name", account.get("name"));
		record.put("msg", msg);
		record.put("time", Store.now());
		Store.table("snsmsgs").add(record);
		return Reply.ok();
	}

	private static Reply info(Map<String, String> user) {
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("name", (String) account(user).get("name"));
		return Reply.ok(single, null);
	}

	/** The Sina account user has bound; none (or no user) ends the route with NOT_BOUND. */
	private static Map<String, Object> account(Map<String, String> user) {
		Map<String, Object> account = user == null ? null : SocialStore.boundSina(user);
		if (account == null) {
			throw new Reply.Fail(NOT_BOUND);
		}
		return account;
	}

	/** Rows {ouid, nick, name, pic, rel} of the bound account's friends whose name or nick holds key. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> friendRows(Map<String, String> user, String key) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String name : (List<String>) account(user).get("friends")) {
			Map<String, String> member = SocialStore.sinaUser(name);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			if (member != null) {
				row.put("ouid", member.get("uid"));
				row.put("nick", ContentRoutes.text(member, "nick"));
				row.put("name", name);
				row.put("pic", ContentRoutes.text(member, "pic"));
				row.put("rel", FriendsRoutes.rel(user.get("uid"), member.get("uid")));
			} else {
				row.put("ouid", "");
				row.put("nick", name);
				row.put("name", name);
				row.put("pic", "");
				row.put("rel", "5");
			}
			if (name.toLowerCase().contains(key) || ((String) row.get("nick")).toLowerCase().contains(key)) {
				rows.add(row);
			}
		}
		return rows;
	}
}
