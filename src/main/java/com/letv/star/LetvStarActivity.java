/*
 * Launch screen that starts a version check and routes the user onward from the handler's
 * messages. Message 152 shows the update dialog for the Version in msg.obj, and 153 calls
 * startApp. startApp waits 200 ms, then reads the saved login info and posts success or failure.
 * On success it sets up CurrentUser, opens FeedsActivity through the application's single-activity
 * launcher and looks up location on a background thread; on failure it opens
 * BeginLoginHomeActivity. In both cases this screen finishes.
 */
package com.letv.star;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.letv.star.activities.BaseActivity;
import com.letv.star.activities.begin.BeginLoginHomeActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.domain.Version;
import com.letv.star.session.CurrentUser;
import com.letv.star.statistics.SatistacsUtil;
import com.letv.star.updateversion.UpdateVersionSerivce;
import com.letv.star.util.LocationUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.util.HashMap;

public class LetvStarActivity extends BaseActivity {
	public final int LOGIN_SUCESSED = 1;
	public final int LOGIN_FAILED = 0;
	private UpdateVersionSerivce updateService;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		updateService = new UpdateVersionSerivce(this, handler);
		updateService.startCheckVersion();
		SatistacsUtil.sendSatistics(LetvStarActivity.this, false);

	}

	public void startApp() {
		// The runnable runs on the handler's thread, not in the background, so the preference read
		// happens there.
		handler.postDelayed(new LoginRunnable(), 200);
		return;
	}

	class LoginRunnable implements Runnable {
		@Override
		public void run() {
			// Login counts as restored only when sex, token and uid are all non-empty; for example
			// token "abc" with an empty uid posts LOGIN_FAILED.
			HashMap<String, String> dataInfo = (HashMap<String, String>) PreferenceUtil
					.getLoginSucessLetvAuthorMapInfo(LetvStarActivity.this);
			String token = dataInfo.get("token");
			String user_id = dataInfo.get("uid");
			String sex = dataInfo.get("sex");
			if(TextUtils.isEmpty(sex)){
				handler.sendEmptyMessage(LOGIN_FAILED);
			}else{
				if (token != null && user_id != null) {
					if (token.length() > 0 && user_id.length() > 0) {
						CurrentUser.initUserToken(dataInfo);
						handler.sendEmptyMessage(LOGIN_SUCESSED);
					} else {
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
				} else {
					handler.sendEmptyMessage(LOGIN_FAILED);
				}
			}
			
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCESSED: {
				// Class.toString gives "class com.letv.star....", and startBottomActivity strips
				// the leading "class " before launching.
				String szClass = FeedsActivity.class.toString();
				startBottomActivity(szClass);
				LetvStarActivity.this.finish();
				// Uses the application context because this activity has just been finished.
				new Thread(new Runnable() {
					@Override
					public void run() {
						LocationUtil.getCurrentLocation(getApplicationContext());
					}
				}).start();
			}
				break;
			case LOGIN_FAILED: {
				Intent intent = new Intent(LetvStarActivity.this,
						BeginLoginHomeActivity.class);
				startActivity(intent);
				LetvStarActivity.this.finish();
			}
				break;
			case 152:{
				Version version = (Version)msg.obj;
				updateService.showUpdateDialog(version);
			}
				break;
			case 153:{
				startApp();
			}
			break;
			}

		}
	};

	private void startBottomActivity(String szClass){
		int postion = szClass.indexOf("com.letv");
		String szClss = szClass.substring(postion);
		LetvApplication application =(LetvApplication)getApplication();
		application.startSingleActivity(this, szClss);
	}
}
