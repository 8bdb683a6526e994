/*
 * Flattens "data.single" into a string map stored under "single", and turns "data.list" into a
 * list of string maps stored under "list", both through the base helpers. The hooks run single
 * first and then list, as the base analyzeJson orders them. Several other parsers extend this
 * class and override one hook or both.
 */
package com.letv.star.network.analyzejson.implement;

import com.letv.star.cache.impl.BmpCache;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyzeJson4NewImple extends AnalyzeJson4BaseImpl {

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
						ananlyzeBaseJsonSingle(key, value, hashMap);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			BmpCache.getInstance().clearCache();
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
					if (key.equals("list")) {
						ananlyzeBaseJsonArray(key, value, hashMap);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
