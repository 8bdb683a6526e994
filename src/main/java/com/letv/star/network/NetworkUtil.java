/*
 * Sends synchronous HTTP requests and returns the reply as text, or as the result of a JSON
 * parser. openUrl builds the request: parameters are URL-encoded into a query string, and for POST
 * a "pic" parameter that names an existing local file switches the body to multipart/form-data
 * with that file attached. getTokenInfo calls openUrl with POST, turns a refused-token reply into
 * AuthorException, and hands every other reply to the given parser.
 */
package com.letv.star.network;

import android.content.Context;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.FileUtil;
import com.letv.star.util.KeysUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步请求接口（表单 POST，UTF-8），返回结果交给解析类。
 * Always call it off the UI thread.
 */
public class NetworkUtil {
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 20 * 1000;
	/**
	 * ErrorCodeMessage: "1004" = Access Grant 无效、过期或已撤销（KeysUtil.OAuth.REFRESH_INVALID）
	 */
	private static final String TOKEN_INVALID_CODE = "1004";
	/**
	 * Marks the edges of the parts in a multipart body; the same value goes into the Content-Type
	 * header so the server can split the parts.
	 */
	private static final String BOUNDARY = "----letvstar";

	/**
	 * 同步提交参数，返回解析后的结果（解析类返回的 HashMap）。
	 * A reply with state "n" is returned like any other; only a refused token (code "1004")
	 * throws AuthorException.
	 */
	public static Object getTokenInfo(Context context, String url,
			ArrayList<NameValuePair> params, AnalyzeJsonInterface analyzeJsonInterface)
			throws ParseException, JSONException, IOException, AuthorException {
		String response = openUrl(url, "POST", params);
		JSONObject json = new JSONObject(response);
		// Both conditions must hold: a failed reply with any other error code still goes to the
		// parser.
		if (KeysUtil.NO.equals(json.optString(KeysUtil.STATE))
				&& TOKEN_INVALID_CODE.equals(json.optString(KeysUtil.ERRORCODE))) {
			throw new AuthorException(json.optString(KeysUtil.MSG),
					Integer.parseInt(TOKEN_INVALID_CODE));
		}
		return analyzeJsonInterface.analyzeJson(context, json);
	}

	/**
	 * 发送请求并返回服务器返回的文本。GET 把参数接在 url 后面，POST 以表单形式提交。
	 */
	public static String openUrl(String url, String method,
			ArrayList<NameValuePair> params) throws IOException {
		String query = encodeParams(params);
		if ("GET".equals(method) && query.length() > 0) {
			// Adds the query with "?" when the url has none yet, otherwise with "&"; for example
			// "a/b?x=1" with "k=v" becomes "a/b?x=1&k=v".
			url = url + (url.indexOf("?") < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			// Looked up for every method, but the file is only used when the method is POST.
			File pic = picFile(params);
			if ("POST".equals(method)) {
				byte[] body = pic == null ? query.getBytes(CHARSET) : multipart(params, pic);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", pic == null
						? "application/x-www-form-urlencoded; charset=" + CHARSET
						: "multipart/form-data; boundary=" + BOUNDARY);
				// The whole body is built in memory first, so its exact length is known and the
				// request can be streamed with a fixed Content-Length.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
			}
			// HttpURLConnection's getInputStream throws IOException for error statuses, so a
			// non-2xx reply reaches the caller as an exception, not as text.
			return new String(FileUtil.readStream(conn.getInputStream()), CHARSET);
		} finally {
			// Runs on success and on failure, so the connection is released whichever way the
			// method ends.
			conn.disconnect();
		}
	}

	/**
	 * 参数 pic 是本地图片路径时（头像、发布的图片、视频截图），图片以文件上传。
	 */
	private static File picFile(ArrayList<NameValuePair> params) {
		if (params != null) {
			for (NameValuePair pair : params) {
				if ("pic".equals(pair.getName()) && pair.getValue() != null
						&& new File(pair.getValue()).isFile()) {
					return new File(pair.getValue());
				}
			}
		}
		return null;
	}

	/**
	 * Builds the multipart body: one part per parameter in list order, each opened by the boundary
	 * line and ended by CRLF, with the closing boundary after the last part.
	 */
	private static byte[] multipart(ArrayList<NameValuePair> params, File pic)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair pair : params) {
			out.write(("--" + BOUNDARY + "\r\n").getBytes(CHARSET));
			if ("pic".equals(pair.getName())) {
				out.write(("Content-Disposition: form-data; name=\"pic\"; filename=\""
						+ pic.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(CHARSET));
				// readStream closes the FileInputStream once the whole file has been read into
				// memory.
				out.write(FileUtil.readStream(new FileInputStream(pic)));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\n\r\n").getBytes(CHARSET));
				if (pair.getValue() != null) {
					out.write(pair.getValue().getBytes(CHARSET));
				}
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		// The trailing "--" on the final boundary tells the server that no more parts follow.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	/**
	 * Joins name=value pairs with "&" in list order, encoding both sides as form data, so a value
	 * "a b" for name "nick" becomes "nick=a+b"; null or empty params give "".
	 */
	private static String encodeParams(ArrayList<NameValuePair> params)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(pair.getName(), CHARSET));
				sb.append("=");
				// A null value (e.g. a token not loaded yet) is sent as an empty string.
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
				}
			}
		}
		return sb.toString();
	}
}
