/*
 * Handles "data.list" through the timeline parent and reads "data.single" into its own map. There
 * "userinfo" becomes a nested string map and every other field stays a string; the map is stored
 * under "single".
 */
package com.letv.star.network.analyzejson.implement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4MyImpl extends AnalyzeJson4TimeLineFeedsImpl {

	@Override
	protected void analyzeSingleJson(JSONObject json,
			HashMap<String, Object> hashMap) {
		try {
			JSONArray singlenames = json.names();
			String key = null;
			String value = null;

			if (singlenames != null) {
				for (int i = 0; i < singlenames.length(); i++) {

					key = singlenames.get(i).toString();
					value = json.getString(key);
					if (key.equals("single")) {
						HashMap<String, Object> subHashMap;
						subHashMap = new HashMap<String, Object>();
						JSONObject dataJosn = new JSONObject(value);
						if (dataJosn != null) {
							JSONArray names = dataJosn.names();

							if (names != null) {
								int length = names.length();
								for (int j = 0; j < length; j++) {

									String key1 = names.get(j).toString();
									String value1 = dataJosn.getString(key1);
									// A userinfo value that is empty or not a JSON object is left
									// out, because the helper skips empty text and catches the
									// parse error.
									if ("userinfo".equals(key1)) {
										ananlyzeBaseJsonSingle(key1, value1,
												subHashMap);
									} else {
										subHashMap.put(key1, value1);
									}
								}
							}
						}
						hashMap.put(key, subHashMap);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
