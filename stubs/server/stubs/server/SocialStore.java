package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Replacement server (not part of the app): what the social circle, search, Sina binding and
 * settings keep. Everything lives in Store's users and tables, so Store.reset forgets it too:
 * <ul>
 * <li>stars: users with "type" "1" and "cid" (their categories joined by ","), added from
 * data/stars.json the first time they are needed after a reset; table "stars" {uid};</li>
 * <li>places for the nearby search: table "places" {uid, lat, lon, time};</li>
 * <li>SMS codes sent: table "sms" {uid, tel, code, time}; a verified tel becomes the user's "tel",
 * with "tstate" "1";</li>
 * <li>Sina accounts: table "sina" {name, pwd, friends = List of account names}; a bound user has
 * "sina" "1" and "sina_name"; messages sent through it: table "snsmsgs" {uid, name, msg, time};</li>
 * <li>switches: table "switches" {uid, in{relation, comment, with, checkin, reword}, out{same},
 * rel}, "1" = on (the app's defaults are all on);</li>
 * <li>feedback: table "feedback" {uid, type, content, time}.</li>
 * </ul>
 */
final class SocialStore {

	/** The push keys of switches.in and switches.out (AnalyzeJson4PushSetInfo, SettingActivity.setPushInfo). */
	static final String[] PUSH_KEYS = { "relation", "comment", "with", "checkin", "reword" };

	private static final Random random = new Random();

	private SocialStore() {
	}

	/** The star users, in the order of data/stars.json. */
	@SuppressWarnings("unchecked")
	static synchronized List<Map<String, String>> stars() {
		List<Map<String, Object>> t = Store.table("stars");
		if (t.isEmpty()) {
			List<Map<String, Object>> stars;
			try {
				stars = (List<Map<String, Object>>) Store.<Map<String, Object>> readData("stars.json").get("stars");
			} catch (IOException e) {
				throw new IllegalStateException("stub server data in " + Store.dataDir(), e);
			}
			for (Map<String, Object> star : stars) {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				for (String key : new String[] { "nick", "sex", "pic", "cid" }) {
					fields.put(key, (String) star.get(key));
				}
				fields.put("type", "1");
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("uid", Store.addUser(fields).get("uid"));
				t.add(row);
			}
		}
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		synchronized (t) {
			for (Map<String, Object> row : t) {
				users.add(Store.user((String) row.get("uid")));
			}
		}
		return users;
	}

	/** uid's place, replacing the one before. */
	static synchronized void setPlace(String uid, String lat, String lon) {
		Store.table("places").removeIf(p -> uid.equals(p.get("uid")));
		Map<String, Object> place = new LinkedHashMap<String, Object>();
		place.put("uid", uid);
		place.put("lat", lat);
		place.put("lon", lon);
		place.put("time", Store.now());
		Store.table("places").add(place);
	}

	/** A new six-digit code "sent" to tel for uid, kept in "sms". */
	static synchronized String sendSmsCode(String uid, String tel) {
		Map<String, Object> sms = new LinkedHashMap<String, Object>();
		sms.put("uid", uid);
		sms.put("tel", tel);
		sms.put("code", String.format("%06d", random.nextInt(1000000)));
		sms.put("time", Store.now());
		Store.table("sms").add(sms);
		return (String) sms.get("code");
	}

	/** The last code sent to tel (for uid, when uid is not null), or null. */
	static String smsCode(String uid, String tel) {
		String code = null;
		List<Map<String, Object>> t = Store.table("sms");
		synchronized (t) {
			for (Map<String, Object> sms : t) {
				if (tel.equals(sms.get("tel")) && (uid == null || uid.equals(sms.get("uid")))) {
					code = (String) sms.get("code");
				}
			}
		}
		return code;
	}

	static Map<String, Object> addSina(String name, String pwd, List<String> friends) {
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("name", name);
		account.put("pwd", pwd);
		account.put("friends", new ArrayList<String>(friends));
		Store.table("sina").add(account);
		return account;
	}

	/** The Sina account uid is bound to, or null. */
	static Map<String, Object> boundSina(Map<String, String> user) {
		return "1".equals(user.get("sina")) ? Store.findRecord("sina", "name", user.get("sina_name")) : null;
	}

	static void bindSina(Map<String, String> user, String name) {
		user.put("sina", "1");
		user.put("sina_name", name);
	}

	/** The user bound to the Sina account name, or null. */
	static Map<String, String> sinaUser(String name) {
		synchronized (Store.users()) {
			for (Map<String, String> user : Store.users().values()) {
				if ("1".equals(user.get("sina")) && name.equals(user.get("sina_name"))) {
					return user;
				}
			}
		}
		return null;
	}

	/** uid's switches, created all on. */
	static synchronized Map<String, Object> switches(String uid) {
		Map<String, Object> row = Store.findRecord("switches", "uid", uid);
		if (row == null) {
			row = new LinkedHashMap<String, Object>();
			row.put("uid", uid);
			for (String side : new String[] { "in", "out" }) {
				Map<String, String> keys = new LinkedHashMap<String, String>();
				for (String key : PUSH_KEYS) {
					keys.put(key, "1");
				}
				row.put(side, keys);
			}
			row.put("rel", "1");
			Store.table("switches").add(row);
		}
		return row;
	}
}
