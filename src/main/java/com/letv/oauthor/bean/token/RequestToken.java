/*
 * Wraps a response string as a Token by passing it straight to the Token constructor.
 */
package com.letv.oauthor.bean.token;

public class RequestToken extends Token {
	public RequestToken(final String response) {
		super(response);
	}
}
