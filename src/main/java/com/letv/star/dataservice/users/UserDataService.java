/*
 * Fetches a user's basic info by sending the uid parameter to the API URL through
 * NetworkUtil.getTokenInfo, which parses the reply with AnalyzeJson4NewImple.
 */
package com.letv.star.dataservice.users;

import android.content.Context;

import com.letv.star.network.NetworkUtil;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户信息
 */
public class UserDataService {
	
	/**
	 * 获得用户的基本信息
	 * @param uid	用户id
	 */
	public static HashMap<String, Object> getUserInfo(Context context, String uid){
		
		String url = "http://mobile.api.example/index.php?r=";
		ArrayList<NameValuePair> parames = new ArrayList<NameValuePair>();
		parames.add(new BasicNameValuePair("uid", uid));
		
		HashMap<String, Object> hashMap;
		// Any exception, including a failed cast of the result, is printed and replaced by an
		// empty map.
		try {
			hashMap = (HashMap<String, Object>) NetworkUtil.getTokenInfo( context,
					url, parames, new AnalyzeJson4NewImple());
		} catch (Exception e) {
			e.printStackTrace();
			hashMap = new HashMap<String, Object>();
		}
		return hashMap;
	}
}
