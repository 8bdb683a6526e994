package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement server (not part of the app): the settings page. Each user's switches
 * (SocialStore.switches), nick and avatar, the phone bound by SMS code, and feedback.
 */
final class SettingRoutes {

	/** ErrorCodeMessage: 姓名已经存在 */
	static final String NAME_TAKEN = "2004";
	/** ErrorCodeMessage: 必须设置一个开关 */
	static final String NO_SWITCH = "2026";
	/** ErrorCodeMessage: 发送手机验证码错误 */
	static final String SMS_FAILED = "1101";
	/** ErrorCodeMessage: 短信认证失败 */
	static final String VERIFY_FAILED = "1102";
	/** ErrorCodeMessage: 反馈消息内容为空 */
	static final String FEEDBACK_EMPTY = "9002";

	/** user/switch keys (SettingActivity) -> the "out" key of user/pushset; "rel" is user/setting's. */
	private static final String[][] SWITCHES = { { "following", "relation" }, { "comm", "comment" },
			{ "reword", "reword" }, { "with", "with" }, { "check", "checkin" } };

	private SettingRoutes() {
	}

	static void register() {
		StubServer.ROUTES.put("user/pushset", SettingRoutes::pushSet);
		StubServer.ROUTES.put("user/setting", SettingRoutes::setting);
		StubServer.ROUTES.put("user/switch", SettingRoutes::switchOne);
		StubServer.ROUTES.put("user/set", SettingRoutes::set);
		StubServer.ROUTES.put("sms/code", SettingRoutes::smsCode);
		StubServer.ROUTES.put("sms/verify", SettingRoutes::smsVerify);
		StubServer.ROUTES.put("feedback/create", SettingRoutes::feedback);
	}

	/** SettingActivity (AnalyzeJson4PushSetInfo): single{in{relation, comment, with, checkin, reword}, out{same}}. */
	static Reply pushSet(Request req) {
		Map<String, Object> switches = SocialStore.switches(req.login().get("uid"));
		Map<String, Object> single = new LinkedHashMap<String, Object>();
		single.put("in", switches.get("in"));
		single.put("out", switches.get("out"));
		return Reply.ok(single, null);
	}

	/** SettingActivity: single{rel}. */
	static Reply setting(Request req) {
		Map<String, Object> switches = SocialStore.switches(req.login().get("uid"));
		Map<String, Object> single = new LinkedHashMap<String, Object>();
		single.put("rel", switches.get("rel"));
		return Reply.ok(single, null);
	}

	/** SettingActivity's toggles: one of following, comm, reword, with, check, rel = "1" | "0". */
	@SuppressWarnings("unchecked")
	static Reply switchOne(Request req) {
		Map<String, Object> switches = SocialStore.switches(req.login().get("uid"));
		boolean any = false;
		for (String[] s : SWITCHES) {
			if (req.param(s[0]) != null) {
				((Map<String, String>) switches.get("out")).put(s[1], req.param(s[0]));
				any = true;
			}
		}
		if (req.param("rel") != null) {
			switches.put("rel", req.param("rel"));
			any = true;
		}
		if (!any) {
			throw new Reply.Fail(NO_SWITCH);
		}
		return Reply.ok();
	}

	/** SettingActivity, EditUserNameActivity: nick, or the avatar as file part "pic"; single{pic}. */
	static Reply set(Request req) {
		Map<String, String> user = req.login();
		if (req.param("nick") != null) {
			String nick = req.param("nick").trim();
			Map<String, String> other = Store.findUser("nick", nick);
			if (other != null && other != user) {
				throw new Reply.Fail(NAME_TAKEN);
			}
			user.put("nick", nick);
		}
		Request.Part pic = req.files.get("pic");
		if (pic != null) {
			user.put("pic", Store.putFile(pic.filename, pic.data));
		}
		Map<String, String> single = new LinkedHashMap<String, String>();
		single.put("pic", ContentRoutes.text(user, "pic"));
		return Reply.ok(single, null);
	}

	/** PhoneConfirmationActivity step 1: a code for tel, kept in "sms" (Store.smsCode reads it). */
	static Reply smsCode(Request req) {
		String uid = req.login().get("uid");
		String tel = req.param("tel");
		if (tel == null || tel.trim().isEmpty()) {
			throw new Reply.Fail(SMS_FAILED);
		}
		SocialStore.sendSmsCode(uid, tel.trim());
		return Reply.ok();
	}

	/** PhoneConfirmationActivity step 2: the last code sent for tel; the tel becomes the user's ("tstate" "1"). */
	static Reply smsVerify(Request req) {
		Map<String, String> user = req.login();
		String tel = req.param("tel") == null ? "" : req.param("tel").trim();
		String code = SocialStore.smsCode(user.get("uid"), tel);
		if (code == null || !code.equals(req.param("code"))) {
			throw new Reply.Fail(VERIFY_FAILED);
		}
		user.put("tel", tel);
		user.put("tstate", "1");
		return Reply.ok();
	}

	/** SettingFeedbackActivity: type ("1" btnQustion, "2" btnAdvice, "3" btnNewRefer) and content, kept in "feedback". */
	static Reply feedback(Request req) {
		String uid = req.login().get("uid");
		String content = req.param("content");
		if (content == null || content.trim().isEmpty()) {
			throw new Reply.Fail(FEEDBACK_EMPTY);
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("uid", uid);
		record.put("type", req.param("type"));
		record.put("content", content);
		record.put("time", Store.now());
		Store.table("feedback").add(record);
		return Reply.ok();
	}
}
