package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Replacement server (not part of the app): one request as the routes see it. Parameters come
 * from the query string and from a form body (x-www-form-urlencoded or multipart/form-data);
 * the body wins over the query. Files of a multipart body are in {@link #files}. A body the app
 * cut off (a paused upload closes its connection in the middle of a chunked body) holds the bytes
 * that came before the cut.
 */
public final class Request {

	/** One file part of a multipart body. */
	public static final class Part {
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Part(String filename, String contentType, byte[] data) {
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final HttpExchange exchange;
	public final String method;
	/** Host header without port, e.g. "mobile.api.example". */
	public final String host;
	public final String path;
	/** The query as sent, not decoded (null when there is none). */
	public final String rawQuery;
	public final byte[] body;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Part> files = new LinkedHashMap<String, Part>();

	Request(HttpExchange ex) throws IOException {
		exchange = ex;
		method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		if (h == null) {
			h = "";
		}
		int colon = h.indexOf(':');
		host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase();
		path = ex.getRequestURI().getPath();
		rawQuery = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		try {
			ex.getRequestBody().transferTo(received);
		} catch (IOException e) {
			// cut off: what came is kept
		}
		body = received.toByteArray();
		parseForm(rawQuery);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(type);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	/**
	 * The user whose token came as "oauth_token". A missing or unknown token ends the route with
	 * the invalid-token code, which the app maps to the login screen. The "uid" parameter is not
	 * compared with it: some callers send another user's uid there (fans, follows, comments).
	 */
	public Map<String, String> login() {
		String uid = Store.uidForToken(param("oauth_token"));
		Map<String, String> user = uid == null ? null : Store.user(uid);
		if (user == null) {
			throw new Reply.Fail(Reply.INVALID_TOKEN);
		}
		return user;
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			params.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			// bytes were read as ISO-8859-1; %xx escapes are UTF-8
			String utf8 = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			return URLDecoder.decode(utf8, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	private void parseMultipart(String type) {
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 keeps one char per byte, so parts can be cut as text and turned back into bytes
		String all = new String(body, StandardCharsets.ISO_8859_1);
		int pos = all.indexOf(boundary);
		while (pos >= 0) {
			int start = pos + boundary.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf("\r\n" + boundary, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start + 2, next);
			int split = part.indexOf("\r\n\r\n");
			String headers = split >= 0 ? part.substring(0, split) : "";
			String content = split >= 0 ? part.substring(split + 4) : part;
			String name = headerAttr(headers, "name");
			String filename = headerAttr(headers, "filename");
			if (name != null) {
				if (filename != null) {
					String ctype = null;
					for (String line : headers.split("\r\n")) {
						if (line.toLowerCase().startsWith("content-type:")) {
							ctype = line.substring(13).trim();
						}
					}
					files.put(name, new Part(utf8(filename), ctype, content.getBytes(StandardCharsets.ISO_8859_1)));
				} else {
					params.put(utf8(name), utf8(content));
				}
			}
			pos = next + 2;
		}
	}

	private static String headerAttr(String headers, String attr) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String piece : line.split(";")) {
				piece = piece.trim();
				if (piece.startsWith(attr + "=")) {
					return piece.substring(attr.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static String utf8(String latin1) {
		return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
