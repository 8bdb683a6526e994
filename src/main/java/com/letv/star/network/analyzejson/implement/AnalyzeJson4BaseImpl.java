/*
 * Copies the top-level fields of a JSON response into a string map, and leaves the "data" object
 * to two protected hooks that subclasses override. analyzeJson builds the result map, hands "data"
 * first to analyzeSingleJson and then to ananlyzeJsonArray, and returns the map. The two public
 * helpers turn one JSON text into a nested string map or a list of string maps, and subclasses use
 * them to fill that same map.
 */
package com.letv.star.network.analyzejson.implement;

import android.content.Context;
import android.text.TextUtils;

import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4BaseImpl implements AnalyzeJsonInterface {

	@Override
	public Object analyzeJson(Context context, JSONObject json) {

		// Result map shared with both hooks, which write into it directly; on a JSONException part
		// way through, whatever was stored so far is still returned.
		HashMap<String, Object> reslut = new HashMap<String, Object>();
		JSONArray names = json.names();
		String key = null;
		String value = null;
		int length = 0;
		try {
			length = names.length();
			for (int i = 0; i < length; i++) {
				key = names.get(i).toString();
				value = json.getString(key);

				// Only "data" is unpacked, and only when it holds an object; every other top-level
				// key keeps the string from getString, so {"code":"0","data":{...}} gives code ->
				// "0" plus whatever the hooks add.
				if (key.equals("data")) {
					JSONObject childjson = json.optJSONObject("data");
					if (childjson != null) {
						analyzeSingleJson(childjson, reslut);
						ananlyzeJsonArray(childjson, reslut);
					}

				} else {
					reslut.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reslut;
	}

	/**
	 * Hook for pulling objects out of "data"; empty here, so this class on its own copies only the
	 * top-level fields.
	 */
	protected void analyzeSingleJson(JSONObject json,
			HashMap<String, Object> hashMap) {

	}

	protected void ananlyzeJsonArray(JSONObject json,
			HashMap<String, Object> hashMap) {

	}

	/**
	 * Parses value as an array of objects and stores a list of flat string maps under key. An
	 * element that isn't an object throws, and then nothing is stored under key, because the put
	 * comes after the loop.
	 */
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
					// Objects with no fields give a null names array and are left out of the list.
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
			hashMap.put(key, datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses value as one object and stores its fields as strings under key; an empty value stores
	 * nothing, and nested objects or arrays stay as their JSON text.
	 */
	public void ananlyzeBaseJsonSingle(String key, String value,
			HashMap<String, Object> hashMap) {

		if (hashMap == null) {
			return;
		}

		HashMap<String, Object> subHashMap = new HashMap<String, Object>();

		try {
			if (!TextUtils.isEmpty(value)) {
				JSONObject dataJosn = new JSONObject(value);
				if (dataJosn != null) {
					JSONArray names = dataJosn.names();
					if (names != null) {
						int length = names.length();
						for (int i = 0; i < length; i++) {
							String value1 = dataJosn.getString(names.get(i)
									.toString());
							subHashMap.put(names.get(i).toString(), value1);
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
