/*
 * Sends one blocking request through NetworkUtil with the given parameters plus an optional
 * oauth_token, returning the raw reply text and wrapping IOException in AuthorException.
 */
package com.letv.oauthor;

import android.content.Context;

import com.letv.oauthor.bean.AuthorException;
import com.letv.oauthor.bean.AuthorParameters;
import com.letv.oauthor.bean.token.AccessToken;
import com.letv.star.network.NetworkUtil;
import com.letv.star.util.KeysUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 同步请求，返回服务器返回的文本。
 */
public class Utility {

	/**
	 * @param method "GET" 或 "POST"
	 * @param token 不为 null 时以 oauth_token 参数一起发送
	 */
	public static String openUrl(Context context, String url, String method,
			AuthorParameters params, AccessToken token) throws AuthorException {
		// Copies the parameters into a new list, so adding the token leaves the caller's
		// AuthorParameters unchanged.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(params.getParams());
		if (token != null) {
			pairs.add(new BasicNameValuePair(KeysUtil.OAuth.OAUTH_TOKEN, token.getToken()));
		}
		try {
			return NetworkUtil.openUrl(url, method, pairs);
		} catch (IOException e) {
			throw new AuthorException(e);
		}
	}
}
