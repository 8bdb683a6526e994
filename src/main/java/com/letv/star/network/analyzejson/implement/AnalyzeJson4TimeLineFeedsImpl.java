/*
 * Builds "list" from "data.list", turning each item into a string map with some fields expanded.
 * "comments", "faces" and "with" become lists of string maps, while "album", "img" and "link"
 * become nested string maps. The "single" handling comes unchanged from the parent class.
 */
package com.letv.star.network.analyzejson.implement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4TimeLineFeedsImpl extends AnalyzeJson4NewImple {

	@Override
	protected void ananlyzeJsonArray(JSONObject json,
			HashMap<String, Object> hashMap) {
		JSONArray dataset = new JSONArray();
		int j;
		String value;
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray parentnames = json.names();
			int len = 0;

			if (parentnames != null) {
				len = parentnames.length();

				for (int m = 0; m < len; m++) {
					String name = parentnames.get(m).toString();
					value = json.getString(name);

					if (name.equals("list")) {
						// The array is read straight from json, and every element must be an
						// object; one that isn't throws and ends the whole loop before "list" is
						// stored.
						dataset = json.getJSONArray("list");
						j = dataset.length();
						for (int i = 0; i < j; i++) {
							JSONObject dataJosn = dataset.getJSONObject(i);
							HashMap<String, Object> subHashMap = new HashMap<String, Object>();

							JSONArray names = dataJosn.names();
							// Items with no fields are not added to datas.
							if (names != null) {
								int length = names.length();
								for (int k = 0; k < length; k++) {

									String key1 = names.get(k).toString();
									String value1 = dataJosn.getString(names
											.get(k).toString());
									// A nested value that fails to parse is caught inside the
									// helper, so only that key is missing from the item.
									if (key1.equals("comments")) {
										ananlyzeBaseJsonArray(key1, value1,
												subHashMap);
									} else if (key1.equals("faces")) {
										ananlyzeBaseJsonArray(key1, value1,
												subHashMap);
									} else if (key1.equals("with")) {
										ananlyzeBaseJsonArray(key1, value1,
												subHashMap);
									} else if (key1.equals("album")) {
										ananlyzeBaseJsonSingle(key1, value1,
												subHashMap);
									} else if (key1.equals("img")) {
										ananlyzeBaseJsonSingle(key1, value1,
												subHashMap);
									} else if (key1.equals("link")) {
										ananlyzeBaseJsonSingle(key1, value1,
												subHashMap);
									} else {
										subHashMap.put(key1, value1);
									}
								}
								datas.add(subHashMap);
							}

						}
						hashMap.put("list", datas);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
