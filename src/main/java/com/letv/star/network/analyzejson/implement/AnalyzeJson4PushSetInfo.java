/*
 * Reads the top level like the base class and expands "data.single" into a map in which each field
 * is parsed as a JSON object and stored as a nested string map under its own name. The map goes
 * under "single"; no list handling is added.
 */
package com.letv.star.network.analyzejson.implement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4PushSetInfo extends AnalyzeJson4BaseImpl {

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
									// Fields whose value is empty or not a JSON object end up
									// missing from subHashMap, since the helper skips empty text
									// and catches the parse error.
									ananlyzeBaseJsonSingle(key1, value1,
											subHashMap);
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
