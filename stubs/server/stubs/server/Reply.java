package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (not part of the app): what a route answers. The app's parsers read
 * {"state":"y"|"n","code":"…","msg":"…","time":"<epoch s>","data":{"single":{…},"list":[…]}};
 * error codes are the ones ErrorCodeMessage maps.
 */
public final class Reply {

	/** ErrorCodeMessage "1004" = KeysUtil.OAuth.REFRESH_INVALID: the app goes to the login screen. */
	public static final String INVALID_TOKEN = "1004";

	/** Ends a route with state "n" and this code (thrown from helpers such as Request.login). */
	public static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;

		public Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	final int status;
	final String type;
	final byte[] body;

	private Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** state "y"; single and list are left out of "data" when null. */
	public static Reply ok(Map<String, ?> single, List<?> list) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (single != null) {
			data.put("single", single);
		}
		if (list != null) {
			data.put("list", list);
		}
		return envelope("y", "", "", data);
	}

	public static Reply ok() {
		return ok(null, null);
	}

	public static Reply fail(String code) {
		return fail(code, "");
	}

	public static Reply fail(String code, String msg) {
		return envelope("n", code, msg, new LinkedHashMap<String, Object>());
	}

	private static Reply envelope(String state, String code, String msg, Map<String, Object> data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("state", state);
		m.put("code", code);
		m.put("msg", msg);
		m.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("data", data);
		return json(m);
	}

	/** Any JSON value as the whole body, without the envelope. */
	public static Reply json(Object value) {
		return new Reply(200, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(byte[] data, String type) {
		return new Reply(200, type, data);
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
