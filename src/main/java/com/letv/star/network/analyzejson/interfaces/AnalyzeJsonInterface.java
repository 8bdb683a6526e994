/*
 * Declares one method that turns a JSON object, with a context, into an untyped result.
 */
package com.letv.star.network.analyzejson.interfaces;

import android.content.Context;

import org.json.JSONObject;

/**
 * 解析json的接口
 *
 */
public  interface AnalyzeJsonInterface {
	
	public Object analyzeJson(Context context,JSONObject json);
	
}
