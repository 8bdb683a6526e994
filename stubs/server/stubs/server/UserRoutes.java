package stubs.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not part of the app): login and registration. Users are Store users with
 * the fields nick, mail, pwd, pic, sex, tel, tstate, sina, login_type (and tuid for outside
 * accounts).
 */
final class UserRoutes {

	/** ErrorCodeMessage: 登陆失败，用户名或密码错误 */
	static final String LOGIN_FAILED = "2001";
	/** ErrorCodeMessage: 姓名已经存在 */
	static final String NAME_TAKEN = "2004";
	/** ErrorCodeMessage: 邮箱已经存在 */
	static final String MAIL_TAKEN = "2011";
	/** ErrorCodeMessage: 邮箱不存在 */
	static final String MAIL_UNKNOWN = "2012";

	private UserRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("user/login", UserRoutes::login);
		StubServer.ROUTES.put("user/signup", UserRoutes::signup);
		StubServer.ROUTES.put("user/name", UserRoutes::name);
		StubServer.ROUTES.put("user/perfect", UserRoutes::perfect);
		StubServer.ROUTES.put("user/passwd", UserRoutes::passwd);
	}

	/**
	 * Login screen: name (nick or mail) or mail, and pwd. single is the login the app keeps
	 * (PreferenceUtil.setLoginSucessLetvAuthorInfo, CurrentUser): a new token and refresh plus
	 * the profile. login_type 1 signs in with an outside (Sina) account, see outside.
	 */
	static Reply login(Request req) throws Exception {
		String name = req.param("name") != null ? req.param("name") : req.param("mail");
		if ("1".equals(req.param("login_type"))) {
			return outside(name, req.param("pwd"));
		}
		Map<String, String> user = Store.findUser("nick", name);
		if (user == null) {
			user = Store.findUser("mail", name);
		}
		if (user == null || req.param("pwd") == null || !req.param("pwd").equals(user.get("pwd"))) {
			throw new Reply.Fail(LOGIN_FAILED);
		}
		return Reply.ok(session(user), null);
	}

	/**
	 * Sign-in with an outside account: data/accounts.json {mail, pwd, tuid} stands in for the
	 * outside sign-in service. The first sign-in keeps a user {mail, tuid, login_type 1} without
	 * a nick; single also carries tuid, and its empty nick sends the app to complete the profile
	 * (user/perfect).
	 */
	@SuppressWarnings("unchecked")
	private static Reply outside(String mail, String pwd) throws Exception {
		for (Map<String, Object> account : (List<Map<String, Object>>) Store.readData("accounts.json")) {
			if (account.get("mail").equals(mail) && account.get("pwd").equals(pwd)) {
				String tuid = (String) account.get("tuid");
				Map<String, String> user = Store.findUser("tuid", tuid);
				if (user == null) {
					Map<String, String> fields = new LinkedHashMap<String, String>();
					fields.put("mail", mail);
					fields.put("tuid", tuid);
					fields.put("login_type", "1");
					user = Store.addUser(fields);
				}
				Map<String, String> single = session(user);
				single.put("tuid", tuid);
				return Reply.ok(single, null);
			}
		}
		throw new Reply.Fail(LOGIN_FAILED);
	}

	/** Registration (BeginRegistUserName): nick, mail, pwd, sex?, the avatar as file part "pic"; logs the new user in. */
	static Reply signup(Request req) {
		String nick = trim(req.param("nick"));
		if (Store.findUser("nick", nick) != null) {
			throw new Reply.Fail(NAME_TAKEN);
		}
		if (Store.findUser("mail", req.param("mail")) != null) {
			throw new Reply.Fail(MAIL_TAKEN);
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("nick", nick);
		fields.put("mail", req.param("mail"));
		fields.put("pwd", req.param("pwd"));
		fields.put("sex", req.param("sex") != null ? req.param("sex") : "1");
		Map<String, String> user = Store.addUser(fields);
		keepPic(user, req);
		return Reply.ok(session(user), null);
	}

	/** BeginRegistNickName: whether nick is free. */
	static Reply name(Request req) {
		if (Store.findUser("nick", trim(req.param("nick"))) != null) {
			throw new Reply.Fail(NAME_TAKEN);
		}
		return Reply.ok();
	}

	/**
	 * BeginRegistNickName (Letv user): nick, mail, pic (file part), oauth_token. single is the
	 * profile, saved as the login; the app keeps its token.
	 */
	static Reply perfect(Request req) {
		Map<String, String> user = req.login();
		String nick = trim(req.param("nick"));
		Map<String, String> other = Store.findUser("nick", nick);
		if (other != null && other != user) {
			throw new Reply.Fail(NAME_TAKEN);
		}
		user.put("nick", nick);
		if (req.param("mail") != null) {
			user.put("mail", req.param("mail"));
		}
		keepPic(user, req);
		return Reply.ok(profile(user), null);
	}

	/**
	 * Forgotten password: mail must belong to a user, whose password becomes a new one; the mail
	 * that would carry it is kept in the table "mails" as {mail, pwd, time}.
	 */
	static Reply passwd(Request req) {
		Map<String, String> user = Store.findUser("mail", req.param("mail"));
		if (user == null) {
			throw new Reply.Fail(MAIL_UNKNOWN);
		}
		String pwd = String.valueOf(100000 + new java.util.Random().nextInt(900000));
		user.put("pwd", pwd);
		Map<String, Object> sent = new LinkedHashMap<String, Object>();
		sent.put("mail", user.get("mail"));
		sent.put("pwd", pwd);
		sent.put("time", Store.now());
		Store.table("mails").add(sent);
		return Reply.ok();
	}

	/** The user as the app keeps it; unset fields take the app's own defaults (CurrentUser, PreferenceUtil). */
	static Map<String, String> profile(Map<String, String> user) {
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("uid", user.get("uid"));
		single.put("nick", field(user, "nick", ""));
		single.put("pic", field(user, "pic", ""));
		single.put("sex", field(user, "sex", "1"));
		single.put("mail", field(user, "mail", ""));
		single.put("tel", field(user, "tel", ""));
		single.put("tstate", field(user, "tstate", "0"));
		single.put("sina", field(user, "sina", "0"));
		single.put("login_type", field(user, "login_type", "0"));
		return single;
	}

	/** profile plus a new token and refresh token. */
	private static Map<String, String> session(Map<String, String> user) {
		Map<String, String> single = profile(user);
		single.putAll(Store.issueToken(user.get("uid")));
		return single;
	}

	/** The avatar file part "pic", kept and served back by URL. */
	private static void keepPic(Map<String, String> user, Request req) {
		Request.Part pic = req.files.get("pic");
		if (pic != null) {
			user.put("pic", Store.putFile(pic.filename, pic.data));
		}
	}

	/** A user field, or def when it is unset. */
	private static String field(Map<String, String> user, String key, String def) {
		String value = user.get(key);
		return value != null ? value : def;
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
