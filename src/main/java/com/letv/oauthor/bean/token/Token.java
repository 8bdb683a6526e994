/*
 * Pulls the oauth_token value out of an ampersand-separated key=value reply.
 */
package com.letv.oauthor.bean.token;

import com.letv.star.util.KeysUtil;

/**
 * 令牌。构造时从服务器返回的
 * "oauth_token=xxx&..." 形式的文本里取出 oauth_token。
 */
public class Token {
	protected String token = "";

	/**
	 * Each pair is split at its first '=', and pairs without one are skipped. If oauth_token
	 * appears twice the last one wins, and a null or tokenless reply leaves token empty.
	 */
	public Token(final String response) {
		if (response == null) {
			return;
		}
		String[] pairs = response.split("&");
		for (String pair : pairs) {
			int index = pair.indexOf("=");
			if (index < 0) {
				continue;
			}
			String key = pair.substring(0, index);
			String value = pair.substring(index + 1);
			if (KeysUtil.OAuth.OAUTH_TOKEN.equals(key)) {
				token = value;
			}
		}
	}

	public String getToken() {
		return token;
	}
}
