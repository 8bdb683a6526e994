/*
 * Parses a response whose "data.single" object is flattened into a string map and whose
 * "data.list" array becomes one flat list. Each list item gets "rel" set to "10", and its "stars"
 * objects are appended right after it as separate entries. Both hooks write into the map from the
 * base analyzeJson, under "single" and "list".
 */
package com.letv.star.network.analyzejson.implement;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4DramaImpl extends AnalyzeJson4BaseImpl {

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
					// The base helper flattens "single", so all of its fields reach the result as
					// strings.
					if (key.equals("single")) {
						ananlyzeBaseJsonSingle(key, value, hashMap);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void ananlyzeJsonArray(JSONObject json,
			HashMap<String, Object> hashMap) {
		try {
			JSONArray arraynames = json.names();
			String key = null;
			String value = null;
			if (arraynames != null) {
				for (int i = 0; i < arraynames.length(); i++) {

					key = arraynames.get(i).toString();
					value = json.getString(key);
					// Only the "list" key is read here; other keys inside "data" are ignored by
					// this hook.
					if (key.equals("list")) {
						ananlyzeBaseJsonArray(key, value, hashMap);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Differs from the base version in that each item's "stars" value is held back rather than
	 * stored in the item, and the item is tagged with "rel" = "10". Example:
	 * [{"id":"1","stars":[{"n":"a"},{"n":"b"}]}] gives [{id=1, rel=10}, {n=a}, {n=b}].
	 */
	@Override
	public void ananlyzeBaseJsonArray(String key, String value,
			HashMap<String, Object> hashMap) {

		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray dataset = new JSONArray(value);
			int j = dataset.length();

			for (int i = 0; i < j; i++) {
				JSONObject dataJosn = dataset.getJSONObject(i);
				if (dataJosn != null) {
					HashMap<String, Object> subHashMap = new HashMap<String, Object>();
					JSONArray names = dataJosn.names();
					if (names != null) {
						int length = names.length();
						String startValue = null;
						for (int k = 0; k < length; k++) {
							String key1 = names.get(k).toString();
							String value1 = dataJosn.getString(key1);
							if ("stars".equals(key1)) {
								startValue = value1;
							} else {
								subHashMap.put(key1, value1);
							}
						}
						subHashMap.put("rel", "10");
						datas.add(subHashMap);
						if (startValue != null) {
							// Runs after the item is added, so its star entries follow it in datas
							// and not before it.
							ananlyzeStarsJsonArray("list", startValue, datas);
						}
					}
				}

			}
			hashMap.put(key, datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends each object in the array text to the caller's list as a flat string map. A
	 * non-object element throws and ends the loop, but entries appended before it stay, because
	 * they go straight into datas.
	 */
	public void ananlyzeStarsJsonArray(String key, String value,
			ArrayList<HashMap<String, Object>> datas) {
		try {
			JSONArray dataset = new JSONArray(value);
			int j = dataset.length();

			for (int i = 0; i < j; i++) {
				JSONObject dataJosn = dataset.getJSONObject(i);
				if (dataJosn != null) {
					HashMap<String, Object> subHashMap = new HashMap<String, Object>();
					JSONArray names = dataJosn.names();
					if (names != null) {
						int length = names.length();
						for (int k = 0; k < length; k++) {
							String key1 = names.get(k).toString();
							String value1 = dataJosn.getString(key1);
							subHashMap.put(key1, value1);
						}
						datas.add(subHashMap);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
