/*
 * Token whose oauth_token value is taken from a reply string.
 */
package com.letv.oauthor.bean.token;

/**
 * 访问令牌，解析方式同 Token。
 */
public class AccessToken extends Token {
	public AccessToken(final String response) {
		super(response);
	}
}
