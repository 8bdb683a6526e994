/*
 * Shows a list of recommended users loaded from the friends/top endpoint, with three top entries
 * leading to the contact, Weibo and nearby find-friend screens. The overrides supply the base
 * search-list class with the endpoint, request parameters, JSON parser and row adapter, and
 * initView starts the first load. A process-wide new-Weibo-fans counter in GlobalVariable drives a
 * badge, which is refreshed on setup and cleared when the Weibo entry is opened.
 */
package com.letv.star.activities.socialcircle;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.activities.socialcircle.base.BaseSearchListActivity;
import com.letv.star.activities.socialcircle.findfriends.ContactListActivity;
import com.letv.star.activities.socialcircle.findfriends.NearListActivity;
import com.letv.star.activities.socialcircle.findfriends.WeiboFriendsListActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.GlobalVariable;
import com.letv.star.util.files.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class FindFriendsListActivity extends BaseSearchListActivity implements
		AdapterView.OnItemClickListener {

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.title_find_friend);
		isFirstLoadingData = false;
		// No total is known before data arrives, so the largest int is used as the total size.
		totalSize = Integer.MAX_VALUE;
		asynLoadingData();
		isShowCount = false;
		// The badge view may be absent, so initNewFansCount checks it for null before use.
		initNewFansCount();
		hideTopFirstLayout();
		hideTopSecondLayout();
		hideTopThreeLayout();
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("lockid", lockId));
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		UserFriendsAdapter userFriendsAdapter = new UserFriendsAdapter(this);
		// The type "3" is also the one FollowListActivity uses for lists that belong to another
		// user.
		userFriendsAdapter.setFriendType("3");
		return userFriendsAdapter;
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "friends/top");
		return url;
	}

	@Override
	protected void clickTopFirstLayout() {
		// Reads the saved login input map: when "LOGIN_TSTATE" is "1" the contact list opens
		// directly, otherwise the phone confirmation screen opens first.
		if (((String) ((HashMap) PreferenceUtil.getLoginInputInfo(this)).get("LOGIN_TSTATE")).equals("1")) {
			startActivity(new Intent(this, ContactListActivity.class));
		} else {
			//取手机验证上级界面
			startActivity(new Intent(this, PhoneConfirmationActivity.class));
		}
	}

	@Override
	protected void clickTopSecondLayout() {
		// The expiry check runs on its own thread so the network call does not block the UI
		// thread. Its exceptions are only printed, and navigation below goes ahead whatever the
		// result.
		AsyncPostRunner asyncPostRunner = new AsyncPostRunner();
		// Check in the background whether the login token has expired
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AnalyzeJson4BaseImpl analyzeJson4BaseImpl = new AnalyzeJson4BaseImpl();
				try {
					asyncPostRunner.checkIfExpired(FindFriendsListActivity.this,analyzeJson4BaseImpl);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AuthorException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		boolean isBindSina = false;
		// Only the exact string "1" counts as a bound Sina account, and a null value counts as not
		// bound.
		if ("1".equals(CurrentUser.sina)) {
			isBindSina = true;
		}
		// The counter is zeroed before the badge refresh so that opening the Weibo entry hides the
		// badge.
		GlobalVariable.getInstance().newWeiboFansCount = 0;
		initNewFansCount();
		if (isBindSina) {
			Intent intent = new Intent(this, WeiboFriendsListActivity.class);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, WeiboConfirmActivity.class));
		}
	}

	@Override
	protected void clickTopThreeLayout() {
		startActivity(new Intent(this, NearListActivity.class));
	}

	@Override
	protected void initValueNameArray() {
	}

	@Override
	public String getSearchType() {
		return "0";
	}
	@Override
	protected void initTopLayoutContent() {
		super.initTopLayoutContent();
		if (infoPromptTextView != null) {
			infoPromptTextView.setText(R.string.recoment_user);
		}
	}
	protected void initNewFansCount() {
		if (newFansCounTextView != null) {
			if (GlobalVariable.getInstance().newWeiboFansCount > 0) {
				int count = GlobalVariable.getInstance().newWeiboFansCount;
				String countString = count + "";
				// The badge text is capped. For example, 5 shows "5" and 12 shows "9+", while 0
				// takes the else branch, which makes the badge INVISIBLE so it still keeps its
				// layout space.
				if (count > 9) {
					countString = "9+";
				}
				newFansCounTextView.setText(countString);
				newFansCounTextView.setVisibility(View.VISIBLE);
			} else {
				newFansCounTextView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
