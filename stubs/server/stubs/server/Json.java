package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Replacement server (not part of the app): JSON through android-all's org.json. Objects are
 * Maps, arrays Lists (or Object[]), strings Strings; the reader gives LinkedHashMap, ArrayList,
 * String, Integer/Long/Double, Boolean and null.
 */
public final class Json {

	private Json() {
	}

	public static String write(Object value) {
		return JSONObject.wrap(value).toString();
	}

	public static Object read(String text) {
		try {
			return plain(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object plain(Object v) {
		if (v instanceof JSONObject) {
			JSONObject object = (JSONObject) v;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			object.keys().forEachRemaining(key -> map.put(key, plain(object.opt(key))));
			return map;
		}
		if (v instanceof JSONArray) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) {
				list.add(plain(((JSONArray) v).opt(i)));
			}
			return list;
		}
		return v == JSONObject.NULL ? null : v;
	}
}
