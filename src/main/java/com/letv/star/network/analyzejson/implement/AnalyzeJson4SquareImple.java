/*
 * Turns arrays into plain lists of strings instead of lists of maps. This also covers "data.list",
 * because the inherited list hook calls the overridden ananlyzeBaseJsonArray. The "single" object
 * is copied field by field as strings, except "vids", which becomes a string list.
 */
package com.letv.star.network.analyzejson.implement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4SquareImple extends AnalyzeJson4NewImple {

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
									// The vids list is written to the outer result map under
									// "vids", next to "single" and not inside it.
									if ("vids".equals(key1)) {
										ananlyzeBaseJsonArray(key1, value1,
												hashMap);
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

	/**
	 * Each element is read with getString, so ["a","b"] gives the list "a", "b". The list is
	 * stored only if the whole array parses.
	 */
	@Override
	public void ananlyzeBaseJsonArray(String key, String value,
			HashMap<String, Object> hashMap) {

		ArrayList<String> datas = new ArrayList<String>();
		try {
			JSONArray dataset = new JSONArray(value);
			if (dataset != null) {
				int j = dataset.length();
				for (int i = 0; i < j; i++) {

					String r = dataset.getString(i);
					datas.add(r);

				}
				hashMap.put(key, datas);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
