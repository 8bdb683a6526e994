/*
 * Sends a request through NetworkUtil and routes the JSON reply to a RequestListener. A state
 * equal to KeysUtil.NO goes to onError with the error code. Any other reply is parsed by the given
 * AnalyzeJsonInterface and passed to onComplete, and IO or JSON failures go to onException.
 * checkIfExpired runs synchronously on the caller's thread instead. When the Sina binding check
 * reports KeysUtil.NO, it clears the binding both in CurrentUser and in stored preferences.
 */
package com.letv.oauthor;

import android.content.Context;

import com.letv.oauthor.bean.AuthorException;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.KeysUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步请求。请求在新线程里执行，回调也在该线程上，
 * 调用者自己转到 Handler。HTTP 部分由 NetworkUtil 完成。
 */
public class AsyncPostRunner {

	public interface RequestListener {
		/**
		 * 请求成功，response 为解析类返回的结果
		 */
		public void onComplete(Object response);

		/**
		 * 服务器返回 state 为 "n"，code 为错误码（用 ErrorCodeMessage 转成文字）
		 */
		public void onError(String code);

		/**
		 * 网络或解析异常
		 */
		public void onException(Exception e);
	}

	public void request(Context context, String url,
			ArrayList<NameValuePair> params, RequestListener listener,
			AnalyzeJsonInterface analyzeJsonInterface) {
		// Defaults the method to POST.
		request(context, url, params, listener, analyzeJsonInterface, "POST");
	}

	/**
	 * @param method "GET" 或 "POST"
	 */
	public void request(final Context context, final String url,
			final ArrayList<NameValuePair> params, final RequestListener listener,
			final AnalyzeJsonInterface analyzeJsonInterface, final String method) {
		// Each call starts its own thread, so replies of concurrent requests can reach their
		// listeners in any order.
		new Thread() {
			@Override
			public void run() {
				try {
					String response = NetworkUtil.openUrl(url, method, params);
					JSONObject json = new JSONObject(response);
					// Only this state value counts as a server error; any other value is handed to
					// the parser as a success.
					if (KeysUtil.NO.equals(json.optString(KeysUtil.STATE))) {
						listener.onError(json.optString(KeysUtil.ERRORCODE));
					} else {
						listener.onComplete(analyzeJsonInterface.analyzeJson(context, json));
					}
				} catch (IOException e) {
					listener.onException(e);
				} catch (JSONException e) {
					listener.onException(e);
				}
			}
		}.start();
	}

	/**
	 * 检查新浪微博绑定（sns/state）是否已过期；过期时把本地的绑定标记 sina 置为 "0"。
	 * 同步执行，须在工作线程里调用。
	 */
	@SuppressWarnings("unchecked")
	public void checkIfExpired(Context context, AnalyzeJsonInterface analyzeJsonInterface)
			throws ParseException, JSONException, IOException, AuthorException {
		String url = Url.getUrl(Url.letv_home_url, Url.share.sina_valid);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("type", KeysUtil.OAuth.SINA_WEIBO_TYPE));
		params.add(new BasicNameValuePair(KeysUtil.OAuth.OAUTH_TOKEN, CurrentUser.token));
		HashMap<String, Object> result = (HashMap<String, Object>) NetworkUtil
				.getTokenInfo(context, url, params, analyzeJsonInterface);
		// A null result leaves the binding untouched; otherwise the flag is cleared in memory and
		// also written through PreferenceUtil.
		if (result != null && KeysUtil.NO.equals(result.get(KeysUtil.STATE))) {
			CurrentUser.sina = "0";
			HashMap<String, String> itemMap = new HashMap<String, String>();
			itemMap.put("sina", "0");
			PreferenceUtil.setLoginSucessLetvAuthorInfo(context, itemMap);
		}
	}
}
