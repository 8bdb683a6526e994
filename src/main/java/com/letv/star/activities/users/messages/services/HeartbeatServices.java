package com.letv.star.activities.users.messages.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.KeysUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 心跳服务。登录后每隔 HEART_TIME 取一次未读数：
 * 先取总数（msg/count），有未读时再取私信、动态和新粉丝各自的个数（msg/unread），存到 GlobalVariable，
 * 个数有变化时发广播 HeartInBroadcast。由 LetvApplication 按类启动和停止。
 */
public class HeartbeatServices extends Service {
	private static final String TAG = "HeartbeatServices";
	/**
	 * 心跳间隔
	 */
	private static final long HEART_TIME = 60 * 1000;

	private Handler handler = new Handler();

	private boolean isRunning = false;

	private Runnable heartRunnable = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					heartbeat();
				}
			}).start();
			handler.postDelayed(heartRunnable, HEART_TIME);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning) {
			isRunning = true;
			handler.postDelayed(heartRunnable, HEART_TIME);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(heartRunnable);
		isRunning = false;
		super.onDestroy();
	}

	/**
	 * 一次心跳，在工作线程里执行；未登录时不请求
	 */
	@SuppressWarnings("unchecked")
	private void heartbeat() {
		if (TextUtils.isEmpty(CurrentUser.token) || TextUtils.isEmpty(CurrentUser.uid)) {
			return;
		}
		int letterCount = 0;
		int trendCount = 0;
		int fansCount = 0;
		try {
			// 未读总数
			HashMap<String, Object> result = (HashMap<String, Object>) NetworkUtil.getTokenInfo(this,
					Url.getUrl(Url.letv_home_url, Url.privateMessage.count), getDataParams(),
					new AnalyzeJson4NewImple());
			if (result == null || !KeysUtil.YES.equals(result.get(KeysUtil.STATE))) {
				return;
			}
			int count = getCount((HashMap<String, String>) result.get("single"), "count");
			if (count > 0) {
				// 私信和动态各自的未读数
				result = (HashMap<String, Object>) NetworkUtil.getTokenInfo(this,
						Url.getUrl(Url.letv_home_url, Url.privateMessage.unreadMsgCount), getDataParams(),
						new AnalyzeJson4NewImple());
				if (result == null || !KeysUtil.YES.equals(result.get(KeysUtil.STATE))) {
					return;
				}
				HashMap<String, String> single = (HashMap<String, String>) result.get("single");
				letterCount = getCount(single, KeysUtil.PMessage.letter);
				trendCount = getCount(single, KeysUtil.PMessage.trend);
				fansCount = getCount(single, KeysUtil.PMessage.sns);
			}
		} catch (Exception e) {
			LogUtil.log(TAG, "heartbeat error:" + e);
			return;
		}
		GlobalVariable global = GlobalVariable.getInstance();
		if (global.pmUnreadCount != letterCount || global.dyUnreadCount != trendCount
				|| global.newFansCount != fansCount) {
			global.pmUnreadCount = letterCount;
			global.dyUnreadCount = trendCount;
			global.newFansCount = fansCount;
			PreferenceUtil.saveDynamicHintInfo(this, KeysUtil.PMessage.letter, String.valueOf(letterCount));
			PreferenceUtil.saveDynamicHintInfo(this, KeysUtil.PMessage.trend, String.valueOf(trendCount));
			Intent intent = new Intent(KeysUtil.HEARTINBROADCAST);
			intent.putExtra(KeysUtil.HEARTINBROADCAST, true);
			sendBroadcast(intent);
		}
	}

	private ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		return params;
	}

	private int getCount(HashMap<String, String> single, String key) {
		if (single == null || TextUtils.isEmpty(single.get(key))) {
			return 0;
		}
		return Integer.parseInt(single.get(key));
	}
}
